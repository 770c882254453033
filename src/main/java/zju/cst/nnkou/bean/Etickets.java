/*
 * Paged list of the user's bought items. Each entry gives the item and its store, an image,
 * finishDate as text, nums as an int, and the code kept as a string.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.myEticket and nnkou.u.myPrizeCard: the user's orders of e-tickets and gift cards.
 */
public class Etickets extends ListReply<Etickets.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeName;
		private String img;
		private String finishDate;
		private int nums;
		private String code;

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

		public String getFinishDate() {
			return finishDate;
		}

		public int getNums() {
			return nums;
		}

		public String getCode() {
			return code;
		}
	}
}
