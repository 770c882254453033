package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.businessList: the merchant's trading records.
 */
public class RecordsList {
	private int error;
	private int itemCount;
	private Data[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public Data[] getData() {
		return data;
	}

	// One trading record; the code reads none of its fields yet.
	public static class Data {
	}
}
