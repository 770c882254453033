/*
 * Holds an int type and an int id, plus scanid and url as strings, all exposed through getters
 * only.
 */
package zju.cst.nnkou.bean;

/**
 * Extra of a JPush notification: what to open when it is tapped.
 */
public class PushContent {
	private int type;
	private int id;
	private String scanid;
	private String url;

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public String getScanid() {
		return scanid;
	}

	public String getUrl() {
		return url;
	}
}
