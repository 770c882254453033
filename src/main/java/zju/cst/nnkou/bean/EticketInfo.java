/*
 * Paged list of e-tickets built on ListReply. Each entry keeps price and avgPay as strings but
 * buyedNum as an int, along with the id, the titles, an image and the store address.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.eticket.list and nnkou.eticket.EticketScroll3: e-tickets.
 */
public class EticketInfo extends ListReply<EticketInfo.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeTitle;
		private String img;
		private String price;
		private String avgPay;
		private int buyedNum;
		private String storeAddr;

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

		public String getPrice() {
			return price;
		}

		public String getAvgPay() {
			return avgPay;
		}

		public int getBuyedNum() {
			return buyedNum;
		}

		public String getStoreAddr() {
			return storeAddr;
		}
	}
}
