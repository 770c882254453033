/*
 * Paged ListReply of JFT stores. Each entry matches the shape of AllProductInfo.Data but names its
 * store field storeTitle instead of storeName, which is why it is a separate class.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.jft.list: bank-points (JFT) stores.
 */
public class JFTInfo extends ListReply<JFTInfo.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeTitle;
		private String img;
		private String avgPay;
		private int hits;
		private String address;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getImg() {
			return img;
		}

		public String getAvgPay() {
			return avgPay;
		}

		public int getHits() {
			return hits;
		}

		public String getAddress() {
			return address;
		}
	}
}
