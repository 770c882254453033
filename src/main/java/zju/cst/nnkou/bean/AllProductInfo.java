/*
 * Its Data type is the base shape for AllProductList, CouponInfoList and CouponStoreInfo. Those
 * classes subclass it to share id, title, store name, image, average pay, hits and address.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.allProduct: products of a sort or circle.
 */
public class AllProductInfo extends ListReply<AllProductInfo.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeName;
		private String img;
		/**
		 * avgPay is kept as text, not as a number.
		 */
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
