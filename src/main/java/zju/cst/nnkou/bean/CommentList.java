/*
 * Holds an error code and an array of comments. Each comment's rate is a float, while its
 * nickname, content and dateTime are passed on as the strings they arrived as.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.getComment: the comments on a product.
 */
public class CommentList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	// One comment.
	public static class Data {
		private String nickname;
		private float rate;
		private String content;
		private String dateTime;

		public String getNickname() {
			return nickname;
		}

		public float getRate() {
			return rate;
		}

		public String getContent() {
			return content;
		}

		public String getDateTime() {
			return dateTime;
		}
	}
}
