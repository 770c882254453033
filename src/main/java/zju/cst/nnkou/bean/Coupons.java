/*
 * Paged list of the user's coupons. Each entry has an id, title, store name, image and a date,
 * with the date kept as text.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.myYhq, nnkou.u.NkBag and nnkou.yinshang.YhqList: the user's coupons.
 */
public class Coupons extends ListReply<Coupons.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeName;
		private String img;
		private String date;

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

		public String getDate() {
			return date;
		}
	}
}
