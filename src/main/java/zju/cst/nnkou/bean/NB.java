/*
 * Paged ListReply of points entries, each made of an id, the item text, an int point value and the
 * dateTime as a string.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.pointList: the user's points (NB) log.
 */
public class NB extends ListReply<NB.Data> {
	public static class Data {
		private int id;
		private String item;
		private int point;
		private String dateTime;

		public int getId() {
			return id;
		}

		public String getItem() {
			return item;
		}

		public int getPoint() {
			return point;
		}

		public String getDateTime() {
			return dateTime;
		}
	}
}
