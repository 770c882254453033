package zju.cst.nnkou.bean;

public class ExpressInfo {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
