package zju.cst.nnkou.bean;

public class MineRecordStore {
	private Data[] data;
	public Data[] getData() { return data; }
	public static class Data {
		private Product[] data;
		public Product[] getData() { return data; }
		public static class Product {}
	}
}
