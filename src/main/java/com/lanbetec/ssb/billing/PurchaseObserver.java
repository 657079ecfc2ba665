/*
 * Base class for a screen that wants billing results. ResponseHandler calls the package-private
 * post methods from whatever thread delivers the store's reply; each wraps the matching abstract
 * callback in a Runnable and posts it to the Handler, so callbacks run later on that Handler's
 * thread, in the order they were posted.
 */
package com.lanbetec.ssb.billing;

import android.app.Activity;
import android.os.Handler;

import com.lanbetec.ssb.billing.BillingService.RequestPurchase;
import com.lanbetec.ssb.billing.BillingService.RestoreTransactions;
import com.lanbetec.ssb.billing.Consts.PurchaseState;
import com.lanbetec.ssb.billing.Consts.ResponseCode;

/**
 * Hears the answers of the store. ResponseHandler hands them on, and each is run on the Handler the
 * observer was built with.
 */
public abstract class PurchaseObserver {
	/**
	 * Every callback runs on this Handler's looper thread.
	 */
	private final Handler mHandler;
	
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}
	
	public abstract void onBillingSupported(boolean supported);
	
	/**
	 * quantity is the count of bought orders for itemId after this change, as updatePurchase
	 * returned it.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);
	
	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);
	
	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
	
	/**
	 * Parameters are final so the Runnable can capture them.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}
	
	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
	
	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}
	
	void postRestoreTransactionsResponse(final RestoreTransactions request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
