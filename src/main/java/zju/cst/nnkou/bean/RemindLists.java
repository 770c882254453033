package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.remindlist: the user's messages.
 */
public class RemindLists {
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
		private int remindid;
		private int type;
		private int id;
		private String title;
		private int isRead;
		private String scanid;
		private String url;

		public int getRemindid() {
			return remindid;
		}

		public int getType() {
			return type;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public int getIsRead() {
			return isRead;
		}

		public String getScanid() {
			return scanid;
		}

		public String getUrl() {
			return url;
		}
	}
}
