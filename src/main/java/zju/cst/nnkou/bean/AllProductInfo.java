package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.allProduct: products of a sort or circle.
 */
public class AllProductInfo {
	private int error;
	private int itemCount;
	private Data[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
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
