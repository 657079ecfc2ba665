// Stand-in for Amazon's in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry here
// serves. The answer to an item data request: the skus that were asked for.
package com.amazon.inapp.purchasing;

import java.util.Set;

public class ItemDataResponse {
	private final Set<String> skus;

	ItemDataResponse(Set<String> skus) {
		this.skus = skus;
	}

	public Set<String> getSkus() {
		return skus;
	}
}
