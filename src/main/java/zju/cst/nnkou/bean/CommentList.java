package zju.cst.nnkou.bean;

public class CommentList {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
	}
}
