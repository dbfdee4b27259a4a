package com.belratix.base.util;

/**
 * Constants of the in-app billing protocol spoken with the market's billing service. The enum
 * order gives the integer codes the service sends.
 */
public class GoogleIapConsts {
	public enum ResponseCode {
		/**
		 * Order is the wire code: RESULT_OK is 0 and RESULT_ERROR 6; inserting a constant shifts
		 * every later code.
		 */
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * An unknown code reads as RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			if (index < 0 || index >= values.length) {
				return RESULT_ERROR;
			}
			return values[index];
		}
	}

	public enum PurchaseState {
		/**
		 * PURCHASED is 0, CANCELED 1 and REFUNDED 2, by position.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * An unknown state reads as CANCELED.
		 */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = PurchaseState.values();
			if (index < 0 || index >= values.length) {
				return CANCELED;
			}
			return values[index];
		}
	}

	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
