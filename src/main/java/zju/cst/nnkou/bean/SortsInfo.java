package zju.cst.nnkou.bean;

public class SortsInfo {
	private Sort[] data;
	public Sort[] getData() { return data; }
	public static class Sort {
		private Child[] data;
		public Child[] getData() { return data; }
	}
	public static class Child {
	}
}
