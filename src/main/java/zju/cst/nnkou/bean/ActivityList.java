/*
 * Carries an error code and an array of activities. Unlike the ListReply subclasses, it has no
 * item count field.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.activity.list: the activities of the paradise screen.
 */
public class ActivityList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private String id;
		/**
		 * template is the only numeric field; all the others, including timeRemain, are kept as
		 * text.
		 */
		private int template;
		private String title;
		private String pic;
		private String url;
		private String timeRemain;

		public String getId() {
			return id;
		}

		public int getTemplate() {
			return template;
		}

		public String getTitle() {
			return title;
		}

		public String getPic() {
			return pic;
		}

		public String getUrl() {
			return url;
		}

		public String getTimeRemain() {
			return timeRemain;
		}
	}
}
