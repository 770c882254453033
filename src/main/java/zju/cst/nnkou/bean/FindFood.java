package zju.cst.nnkou.bean;

public class FindFood {
	private HomeHotInfo[] data;
	public HomeHotInfo[] getData() { return data; }
}
