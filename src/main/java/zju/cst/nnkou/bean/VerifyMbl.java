/*
 * Holds the fields of a phone-verification reply, read through getters: an error code, the
 * verification flag as a string, and the phone number.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.isVerifyMbl, nnkou.u.verifyMbl and nnkou.u.getMbl: the user's phone and whether it is verified.
 */
public class VerifyMbl {
	private int error;
	private String isVerifyMbl;
	private String mobile;

	public int getError() {
		return error;
	}

	public String getIsVerifyMbl() {
		return isVerifyMbl;
	}

	public String getMobile() {
		return mobile;
	}
}
