/*
 * Wraps an error code and an array of AllProductInfo entries that each add a productType, so
 * different kinds of product can share one list.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.allProductList: products of all types.
 */
public class AllProductList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data extends AllProductInfo.Data {
		private int productType;

		public int getProductType() {
			return productType;
		}
	}
}
