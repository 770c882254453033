/*
 * Holds only the error code and its message, shared by several QR calls.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of the nnkou.qr calls (attendPrizeAct, upload, ismyyhq).
 */
public class QRResult {
	private int error;
	private String errorContent;

	public int getError() {
		return error;
	}

	public String getErrorContent() {
		return errorContent;
	}
}
