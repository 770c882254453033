package zju.cst.nnkou.bean;

public class CouponStoreInfo {
	private CSData[] data;
	public CSData[] getData() { return data; }
	public static class CSData {
	}
}
