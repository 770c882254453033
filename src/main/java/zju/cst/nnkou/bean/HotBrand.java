/*
 * Array of hot brands, each a brandId paired with its brand name. Unlike the replies, it has no
 * error field.
 */
package zju.cst.nnkou.bean;

/**
 * Hot brands, cached in the preferences under "hotBrand".
 */
public class HotBrand {
	private Data[] data;

	public Data[] getData() {
		return data;
	}

	public static class Data {
		private int brandId;
		private String brand;

		public int getBrandId() {
			return brandId;
		}

		public String getBrand() {
			return brand;
		}
	}
}
