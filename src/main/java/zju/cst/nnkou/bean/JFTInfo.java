package zju.cst.nnkou.bean;

public class JFTInfo {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
