package zju.cst.nnkou.bean;

public class Coupons {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
