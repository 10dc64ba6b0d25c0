/*
 * Stand-in for the store's in-app billing service (not the store itself): holds the observer
 * that the store's answers go to. An answer that arrives with no observer registered is lost.
 */
package com.ixvofen.in_app_billing;

public class ResponseHandler {
	private static PurchaseObserver observer;

	public static synchronized void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static synchronized void unregister(PurchaseObserver purchaseObserver) {
		if (observer == purchaseObserver) {
			observer = null;
		}
	}

	static synchronized void answer(final BillingService.RequestPurchase request, final Consts.ResponseCode code,
			final boolean purchased) {
		final PurchaseObserver target = observer;
		if (target == null) {
			return;
		}
		target.post(new Runnable() {
			public void run() {
				target.onRequestPurchaseResponse(request, code);
				if (purchased) {
					target.onPurchaseStateChange(Consts.PurchaseState.PURCHASED, request.mProductId, 1,
							System.currentTimeMillis(), request.mDeveloperPayload);
				}
			}
		});
	}
}
