/*
 * Purchasing observer that records the premium upgrade in the shared Options preferences when an
 * Amazon purchase response reports success; item data responses are only passed to the base class.
 */
package com.lanbetec.ssb.billing;

import android.content.Context;
import android.provider.Settings;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.lanbetec.ssb.options4.Options;

public class AmazonObserver extends BasePurchasingObserver {

	public AmazonObserver(Context context) {
		super(context);
	}
	
	@Override
	public void onItemDataResponse(ItemDataResponse data) {
		super.onItemDataResponse(data);
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		super.onPurchaseResponse(response);
		// The status is compared by its enum name; SUCCESSFUL sets both the premium value and the
		// ads-purchased flag, while every other status changes nothing.
		if (response.getPurchaseRequestStatus().toString().equals("SUCCESSFUL")) {
			Options.preferencias.setPremiumUser(Settings.Secure.ANDROID_ID);
            Options.preferencias.setAdsPurchased(true);
		} else if (response.getPurchaseRequestStatus().toString().equals("INVALID_SKU")) {
		} else if (response.getPurchaseRequestStatus().toString().equals("ALREADY_ENTITLED")) {
		}
	}
}
