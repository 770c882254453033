/*
 * Holds an error code and an array of banner coupons, each with id, title, content, image,
 * avgpay_min, hits and address. It is a standalone shape rather than a subclass of ListReply or
 * AllProductInfo, so it carries no item count.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.YhqScroll3: the coupons of the banner.
 */
public class CouponInfo {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private int id;
		private String title;
		private String content;
		private String img;
		private String avgpay_min;
		private int hits;
		private String address;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImg() {
			return img;
		}

		public String getAvgpay_min() {
			return avgpay_min;
		}

		public int getHits() {
			return hits;
		}

		public String getAddress() {
			return address;
		}
	}
}
