package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.activity.yhqAct: an activity's picture and its products.
 */
public class ProductsInfo {
	private int error;
	private int itemCount;
	private String img;
	private Data[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public String getImg() {
		return img;
	}

	public Data[] getData() {
		return data;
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
