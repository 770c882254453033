/*
 * Holds an error code plus coupon entries that reuse AllProductInfo's fields unchanged, through an
 * empty subclass.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.list: the coupons of a store.
 */
public class CouponInfoList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	public static class Data extends AllProductInfo.Data {
	}
}
