/*
 * Holds one free-store draw per entry, in the data array inherited from ListReply. Every field is
 * kept as a String, including the counts and the price, so callers must parse havenum, allnum and
 * price before doing any arithmetic with them.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.nfs.list, nnkou.nfs.oldlists and nnkou.nfs.view: free-store draws.
 */
public class Activities extends ListReply<Activities.Data> {
	public static class Data {
		private String id;
		private String title;
		private String storeTitle;
		private String havenum;
		private String allnum;
		private String price;
		private String timeRemain;
		/**
		 * Like the counts above, these three flags arrive as strings and are returned without
		 * conversion.
		 */
		private String isAct;
		private String isWin;
		private String isPeiSong;
		private String content;
		private String pic;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getHavenum() {
			return havenum;
		}

		public String getAllnum() {
			return allnum;
		}

		public String getPrice() {
			return price;
		}

		public String getTimeRemain() {
			return timeRemain;
		}

		public String getIsAct() {
			return isAct;
		}

		public String getIsWin() {
			return isWin;
		}

		public String getIsPeiSong() {
			return isPeiSong;
		}

		public String getContent() {
			return content;
		}

		public String getPic() {
			return pic;
		}
	}
}
