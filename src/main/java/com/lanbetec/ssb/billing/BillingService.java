/*
 * Sends billing requests to the store's service over a bound connection. Each request is a
 * BillingRequest subclass naming its method; runRequest sends it at once when a connection exists,
 * otherwise binds and queues it, and onServiceConnected sends the queue in order. The reply's
 * purchases go to ResponseHandler.purchaseResponse first, then its response code goes to the
 * subclass, which passes it on to ResponseHandler. setContext must be called before any request,
 * as both run and the bind use the context.
 */
package com.lanbetec.ssb.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;
import com.lanbetec.ssb.billing.Consts.PurchaseState;
import com.lanbetec.ssb.billing.Consts.ResponseCode;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Binds to Google Play's billing service and sends it the requests. A request made before the store
 * has answered the bind waits for it; when no store answers the bind, the request is refused.
 */
public class BillingService implements ServiceConnection {
	/**
	 * Null while unbound, after a disconnect, or after a call failed with RemoteException;
	 * runRequest binds again whenever it finds it null.
	 */
	private IMarketBillingService mService;
	private Context mContext;
	/**
	 * Requests waiting for the connection, sent first in, first out.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	abstract class BillingRequest {
		private final String mMethod;
		
		BillingRequest(String method) {
			mMethod = method;
		}
		
		/**
		 * Empty by default; subclasses add their own keys after the common ones.
		 */
		protected void addParams(Bundle request) {
		}
		
		protected abstract void responseCodeReceived(ResponseCode responseCode);
		
		/**
		 * Sends the request now, or once the store answers the bind. False when it can't be bound.
		 */
		boolean runRequest() {
			// Example: with a live connection, run() sends at once and true is returned. If it
			// throws RemoteException, the connection is dropped and the code falls through to bind
			// and queue this same request.
			if (mService != null) {
				try {
					run();
					return true;
				} catch (RemoteException e) {
					mService = null;
				}
			}
			// True here means only that the request was sent or queued, not that the store
			// accepted it; the answer arrives later through ResponseHandler.
			if (bindToMarketBillingService()) {
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}
		
		void run() throws RemoteException {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, mMethod);
			// Every request declares API version 1.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			addParams(request);
			Bundle response = mService.sendBillingRequest(request);
			
			// Purchases are reported before the response code, so each is recorded in the purchase
			// database before the request's own handler runs.
			ArrayList<Bundle> purchases = response.getParcelableArrayList(Consts.BILLING_RESPONSE_PURCHASES);
			if (purchases != null) {
				for (Bundle purchase : purchases) {
					ResponseHandler.purchaseResponse(mContext,
							PurchaseState.valueOf(purchase.getInt(Consts.PURCHASE_STATE)),
							purchase.getString(Consts.BILLING_REQUEST_ITEM_ID),
							purchase.getString(Consts.PURCHASE_ORDER_ID),
							purchase.getLong(Consts.PURCHASE_TIME),
							purchase.getString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD));
				}
			}
			// Codes outside the ResponseCode range become RESULT_ERROR.
			responseCodeReceived(ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
		}
	}
	
	class CheckBillingSupported extends BillingRequest {
		CheckBillingSupported() {
			super("CHECK_BILLING_SUPPORTED");
		}
		
		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			// Only RESULT_OK counts as supported; every other code reports false.
			ResponseHandler.checkBillingSupportedResponse(responseCode == ResponseCode.RESULT_OK);
		}
	}
	
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;
		
		RequestPurchase(String itemId, String developerPayload) {
			super("REQUEST_PURCHASE");
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}
		
		@Override
		protected void addParams(Bundle request) {
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// The payload key is left out when there is no payload.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
		}
		
		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}
	
	public class RestoreTransactions extends BillingRequest {
		RestoreTransactions() {
			super("RESTORE_TRANSACTIONS");
		}
		
		@Override
		protected void responseCodeReceived(ResponseCode responseCode) {
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}
	
	private boolean bindToMarketBillingService() {
		try {
			// setPackage restricts the intent to the store's package.
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage(Consts.MARKET_PACKAGE);
			return mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			return false;
		}
	}
	
	public boolean checkBillingSupported() {
		return new CheckBillingSupported().runRequest();
	}
	
	public boolean requestPurchase(String productId, String developerPayload) {
		return new RequestPurchase(productId, developerPayload).runRequest();
	}
	
	public boolean restoreTransactions() {
		return new RestoreTransactions().runRequest();
	}
	
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// A RemoteException clears mService and ends the loop; the request that threw has already
		// been removed, and the rest stay queued until the next connection.
		while (mService != null && !mPendingRequests.isEmpty()) {
			try {
				mPendingRequests.removeFirst().run();
			} catch (RemoteException e) {
				mService = null;
			}
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
	
	public void unbind() {
		try {
			mContext.unbindService(this);
		} catch (IllegalArgumentException e) {
			// No se llegó a enlazar
		}
	}
}
