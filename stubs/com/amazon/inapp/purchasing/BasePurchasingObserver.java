// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry here
// serves. Hears the answers PurchasingManager gives to the app's requests.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
	}

	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
	}
}
