package zju.cst.nnkou.bean;

public class BankBean {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
