/*
 * Collects in one class every field that the various plain replies may set. Any given reply fills
 * only some of them. The fields have no initializers, so reading one that a reply did not set
 * returns 0 or null rather than failing.
 */
package zju.cst.nnkou.bean;

/**
 * Plain reply of many calls: the code and message, plus the fields some calls fill (login, points, code).
 */
public class BaseResult {
	private int error;
	private String errorContent;
	private int uid;
	private String mobile;
	private String tn;
	private int rights;
	private int point;
	private int total;
	private String code;

	public int getError() {
		return error;
	}

	public String getErrorContent() {
		return errorContent;
	}

	public int getUid() {
		return uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTn() {
		return tn;
	}

	public int getRights() {
		return rights;
	}

	public int getPoint() {
		return point;
	}

	public int getTotal() {
		return total;
	}

	public String getCode() {
		return code;
	}
}
