package zju.cst.nnkou.bean;

public class StoreInfo {
	private StoreData[] data;
	public StoreData[] getData() { return data; }
	public static class StoreData {
	}
}
