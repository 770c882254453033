package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.nfs.winnerlists: the winners of a free-store draw.
 */
public class WinnerList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	// One winner; the code reads none of its fields yet.
	public static class Data {
	}
}
