// Stand-in for Google Play's billing service, which can't be had here. It answers unpaid: billing is
// supported, a purchase request is cancelled by the user and restoring finds nothing owned. Only a
// test's own call to sell(itemId) makes it sell that item, once, to the next purchase request for it.
// A test hands it to the app as the service that answers the bind.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class MarketBillingStandIn extends IMarketBillingService.Stub {
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int PURCHASED = 0;

	private final Set<String> forSale = new LinkedHashSet<String>();
	private final Set<String> owned = new LinkedHashSet<String>();

	public void sell(String itemId) {
		forSale.add(itemId);
	}

	public Bundle sendBillingRequest(Bundle request) {
		String method = request.getString("BILLING_REQUEST");
		ArrayList<Bundle> purchases = new ArrayList<Bundle>();
		int code = RESULT_OK;
		if ("REQUEST_PURCHASE".equals(method)) {
			String itemId = request.getString("ITEM_ID");
			if (forSale.remove(itemId)) {
				owned.add(itemId);
				purchases.add(purchase(itemId, request.getString("DEVELOPER_PAYLOAD")));
			} else {
				code = RESULT_USER_CANCELED;
			}
		} else if ("RESTORE_TRANSACTIONS".equals(method)) {
			for (String itemId : owned) {
				purchases.add(purchase(itemId, null));
			}
		}
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		answer.putParcelableArrayList("PURCHASES", purchases);
		return answer;
	}

	private static Bundle purchase(String itemId, String developerPayload) {
		Bundle purchase = new Bundle();
		purchase.putString("ORDER_ID", "order." + itemId);
		purchase.putString("ITEM_ID", itemId);
		purchase.putInt("PURCHASE_STATE", PURCHASED);
		purchase.putLong("PURCHASE_TIME", System.currentTimeMillis());
		purchase.putString("DEVELOPER_PAYLOAD", developerPayload);
		return purchase;
	}
}
