/*
 * Paged list of messages. Each message has its own remindid besides id, plus an int type, a title,
 * an int isRead flag, and scanid and url strings that match the fields of PushContent.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.remindlist: the user's messages.
 */
public class RemindLists extends ListReply<RemindLists.Data> {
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
