package zju.cst.nnkou.bean;

public class JFTStore {
	private StoreData[] data;
	public StoreData[] getData() { return data; }
	public static class StoreData {
	}
}
