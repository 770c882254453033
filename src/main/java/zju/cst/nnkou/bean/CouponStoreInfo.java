package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.storeLists: stores that offer coupons.
 */
public class CouponStoreInfo {
	private int error;
	private int itemCount;
	private CSData[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public CSData[] getData() {
		return data;
	}

	public static class CSData {
		private int id;
		private String title;
		private String storeName;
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

		public String getStoreName() {
			return storeName;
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
