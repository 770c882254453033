package zju.cst.nnkou.bean;

public class Etickets {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
