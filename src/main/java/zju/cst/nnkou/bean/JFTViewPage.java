/*
 * Holds an error code and banner entries with a title, a store title, average pay as text, hits
 * and an address. Unlike the other banner shapes, VPData has no id field.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.jft.JftScroll3: the JFT banner.
 */
public class JFTViewPage {
	private int error;
	private VPData[] data;

	public int getError() {
		return error;
	}

	public VPData[] getData() {
		return data;
	}

	public static class VPData {
		private String title;
		private String storeTitle;
		private String avgPay;
		private int hits;
		private String address;

		public String getTitle() {
			return title;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getAvgPay() {
			return avgPay;
		}

		public int getHits() {
			return hits;
		}

		public String getAddress() {
			return address;
		}
	}
}
