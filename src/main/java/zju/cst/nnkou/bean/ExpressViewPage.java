/*
 * Holds an error code and an array of banner entries named VPData. These have the same fields as
 * GiftCardInfo.Data except the image. The class carries no item count and does not extend
 * ListReply; price and avePay are strings, while id and hits are ints.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.localdispatch.LocaldispatchScroll3: the local-delivery banner.
 */
public class ExpressViewPage {
	private int error;
	private VPData[] data;

	public int getError() {
		return error;
	}

	public VPData[] getData() {
		return data;
	}

	public static class VPData {
		private int id;
		private String title;
		private String storeTitle;
		private String price;
		private String avePay;
		private int hits;
		private String storeAddr;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getPrice() {
			return price;
		}

		public String getAvePay() {
			return avePay;
		}

		public int getHits() {
			return hits;
		}

		public String getStoreAddr() {
			return storeAddr;
		}
	}
}
