/*
 * Paged ListReply of nearby products. Each entry adds productType, returnNB and distance to the
 * usual store fields, with id, hits and returnNB as ints. distance is kept as a string, so sorting
 * or comparing by it requires parsing first.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.near.storeLists: products near the user.
 */
public class NearByInfo extends ListReply<NearByInfo.Data> {
	public static class Data {
		private int id;
		private int productType;
		private String title;
		private String storeTitle;
		private String img;
		private String avgPay;
		private int hits;
		private String address;
		private int returnNB;
		private String distance;

		public int getId() {
			return id;
		}

		public int getProductType() {
			return productType;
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

		public int getReturnNB() {
			return returnNB;
		}

		public String getDistance() {
			return distance;
		}
	}
}
