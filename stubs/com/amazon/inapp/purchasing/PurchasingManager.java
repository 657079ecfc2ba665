// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry here
// serves. It keeps the observer registered last and answers each request on the main
// thread: item data with the skus asked for, and each purchase request unpaid (FAILED). Only a test's
// own call to sell(sku) makes it answer the next purchase request for that sku SUCCESSFUL.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class PurchasingManager {
	private static BasePurchasingObserver observer;
	private static final Set<String> forSale = new HashSet<String>();
	private static int requests = 0;

	private PurchasingManager() {
	}

	public static void registerObserver(BasePurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	public static void sell(String sku) {
		forSale.add(sku);
	}

	public static String initiateGetUserIdRequest() {
		return String.valueOf(++requests);
	}

	public static String initiateItemDataRequest(Set<String> skus) {
		final ItemDataResponse response = new ItemDataResponse(new HashSet<String>(skus));
		answer(new Runnable() {
			public void run() {
				observer.onItemDataResponse(response);
			}
		});
		return String.valueOf(++requests);
	}

	public static String initiatePurchaseRequest(String sku) {
		final PurchaseResponse response = new PurchaseResponse(forSale.remove(sku)
				? PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL : PurchaseResponse.PurchaseRequestStatus.FAILED);
		answer(new Runnable() {
			public void run() {
				observer.onPurchaseResponse(response);
			}
		});
		return String.valueOf(++requests);
	}

	private static void answer(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
