package zju.cst.nnkou.bean;

public class CirclesInfo {
	private District[] data;
	public District[] getData() { return data; }
	public static class District {
		private Circle[] data;
		public Circle[] getData() { return data; }
	}
	public static class Circle {
	}
}
