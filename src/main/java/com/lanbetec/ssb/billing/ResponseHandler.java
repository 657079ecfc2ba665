/*
 * Holds at most one PurchaseObserver in a static field and forwards each billing result to it.
 * Every method is synchronized on the class, so registering and forwarding never interleave.
 * Results that arrive with no observer registered are not delivered, though purchase changes are
 * still saved.
 */
package com.lanbetec.ssb.billing;

import android.content.Context;

import com.lanbetec.ssb.billing.BillingService.RequestPurchase;
import com.lanbetec.ssb.billing.BillingService.RestoreTransactions;
import com.lanbetec.ssb.billing.Consts.PurchaseState;
import com.lanbetec.ssb.billing.Consts.ResponseCode;

/**
 * Hands each answer of the store to the registered observer. A purchase state change is recorded in
 * the purchase database before the observer hears of it.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;
	
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}
	
	/**
	 * Clears only when the given observer is the current one, so an old screen that unregisters
	 * late does not remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}
	
	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}
	
	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}
	
	static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
	
	static synchronized void purchaseResponse(Context context, PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		// A database is opened and closed per report; the quantity it returns is what the observer
		// receives.
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}
}
