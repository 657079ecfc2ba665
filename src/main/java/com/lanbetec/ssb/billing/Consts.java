/*
 * Holds the bundle keys, intent action and package for the store's billing service, and maps its
 * integer codes to enums by position.
 */
package com.lanbetec.ssb.billing;

/**
 * Names and codes of Google Play's billing service.
 */
public class Consts {
	
	// The answers of the store, in the order of their codes
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;
		
		/**
		 * Maps a code by ordinal: valueOf(2) gives RESULT_SERVICE_UNAVAILABLE, and any code below
		 * 0 or past the last, such as 7, gives RESULT_ERROR. Reordering the constants would change
		 * what each code means.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}
	
	// The states of a purchase, in the order of their codes
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;
		
		/**
		 * Out-of-range codes, such as 3 or -1, give CANCELED rather than throwing.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}
	
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";
	
	/**
	 * Keys of the request and reply Bundles; ITEM_ID and DEVELOPER_PAYLOAD are used in both.
	 */
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASES = "PURCHASES";
	public static final String PURCHASE_ORDER_ID = "ORDER_ID";
	public static final String PURCHASE_STATE = "PURCHASE_STATE";
	public static final String PURCHASE_TIME = "PURCHASE_TIME";
}
