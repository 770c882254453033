/*
 * Paged ListReply of trading records read by TradingRecordAdapter. That adapter shows code and
 * amount as text and uses type as an index into its product names.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.businessList: the merchant's trading records.
 */
public class RecordsList extends ListReply<RecordsList.Data> {
	// One trading record.
	public static class Data {
		private String storeName;
		private String productTitle;
		private String code;
		private String amount;
		private String time;
		/**
		 * Must stay within the range of the products string array, because TradingRecordAdapter
		 * indexes that array with it.
		 */
		private int type;

		public String getStoreName() {
			return storeName;
		}

		public String getProductTitle() {
			return productTitle;
		}

		public String getCode() {
			return code;
		}

		public String getAmount() {
			return amount;
		}

		public String getTime() {
			return time;
		}

		public int getType() {
			return type;
		}
	}
}
