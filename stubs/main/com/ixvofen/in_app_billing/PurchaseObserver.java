/*
 * Stand-in for the store's in-app billing service (not the store itself): the observer that the
 * store's answers reach, on its handler's thread.
 */
package com.ixvofen.in_app_billing;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Handler;
import android.os.IBinder;

public abstract class PurchaseObserver {
	private final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.handler = handler;
	}

	void post(Runnable answer) {
		handler.post(answer);
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	public abstract void onServiceConnected(ComponentName name, IBinder service);

	public abstract void onServiceDisconnected(ComponentName name);
}
