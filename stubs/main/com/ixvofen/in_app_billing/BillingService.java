/*
 * Stand-in for the store's in-app billing service (not the store itself). Billing is supported
 * and a purchase request is sent, but the store answers that it failed: nobody can pay here.
 * Only a test sets storeAnswersPaid, to make the store answer RESULT_OK and then PURCHASED.
 */
package com.ixvofen.in_app_billing;

import android.content.Context;

public class BillingService {
	static boolean storeAnswersPaid;

	/** The store's service needs no context here. */
	public void setContext(Context context) {
	}

	public boolean checkBillingSupported() {
		return true;
	}

	/** Returns whether the request could be sent; the answer reaches the registered observer. */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		if (storeAnswersPaid) {
			ResponseHandler.answer(request, Consts.ResponseCode.RESULT_OK, true);
		} else {
			ResponseHandler.answer(request, Consts.ResponseCode.RESULT_ERROR, false);
		}
		return true;
	}

	public void unbind() {
	}

	public static class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	public static class RestoreTransactions {
	}
}
