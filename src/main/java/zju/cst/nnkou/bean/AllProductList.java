package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.allProductList: products of all types.
 */
public class AllProductList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private int id;
		private int productType;
		private String title;
		private String storeName;
		private String img;
		private String avgPay;
		private int hits;
		private String address;

		public int getId() {
			return id;
		}

		public int getProductType() {
			return productType;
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
