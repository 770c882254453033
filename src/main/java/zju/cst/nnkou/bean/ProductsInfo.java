/*
 * Extends the paged ListReply with one top-level img, separate from the pic carried by each entry.
 * Each entry keeps price and originalPrice as strings, returnRate, hits and buyedNum as ints,
 * avgPay as text, and the store's name and addr.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.activity.yhqAct: an activity's picture and its products.
 */
public class ProductsInfo extends ListReply<ProductsInfo.Data> {
	private String img;

	public String getImg() {
		return img;
	}

	public static class Data {
		private int id;
		private String title;
		private String storeName;
		private String pic;
		private String price;
		private String originalPrice;
		private int returnRate;
		private String avgPay;
		private int hits;
		private int buyedNum;
		private String addr;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getStoreName() {
			return storeName;
		}

		public String getPic() {
			return pic;
		}

		public String getPrice() {
			return price;
		}

		public String getOriginalPrice() {
			return originalPrice;
		}

		public int getReturnRate() {
			return returnRate;
		}

		public String getAvgPay() {
			return avgPay;
		}

		public int getHits() {
			return hits;
		}

		public int getBuyedNum() {
			return buyedNum;
		}

		public String getAddr() {
			return addr;
		}
	}
}
