/*
 * Holds a list reply whose items, typed through the ListReply parameter, are winner rows of user
 * name, phone and time strings, each read through getters.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.nfs.winnerlists: the winners of a free-store draw.
 */
public class WinnerList extends ListReply<WinnerList.Data> {
	// One winner.
	public static class Data {
		private String uname;
		private String mobile;
		private String time;

		public String getUname() {
			return uname;
		}

		public String getMobile() {
			return mobile;
		}

		public String getTime() {
			return time;
		}
	}
}
