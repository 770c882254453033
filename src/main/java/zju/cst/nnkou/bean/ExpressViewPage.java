package zju.cst.nnkou.bean;

public class ExpressViewPage {
	private VPData[] data;
	public VPData[] getData() { return data; }
	public static class VPData {
	}
}
