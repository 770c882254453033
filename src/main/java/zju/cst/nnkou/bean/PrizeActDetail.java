/*
 * Holds an error code and the lottery's image reference.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.qr.getPrizeActDetail: the lottery's picture.
 */
public class PrizeActDetail {
	private int error;
	private String img;

	public int getError() {
		return error;
	}

	public String getImg() {
		return img;
	}
}
