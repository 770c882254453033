package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.storeLists: stores that offer coupons.
 */
public class CouponStoreInfo {
	private int error;
	private int itemCount;
	private CSData[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public CSData[] getData() {
		return data;
	}

	public static class CSData extends AllProductInfo.Data {
	}
}
