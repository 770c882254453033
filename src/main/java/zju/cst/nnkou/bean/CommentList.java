package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.getComment: the comments on a product.
 */
public class CommentList {
	private int error;
	private Data[] data;

	public int getError() {
		return error;
	}

	public Data[] getData() {
		return data;
	}

	// One comment; the code reads none of its fields yet.
	public static class Data {
	}
}
