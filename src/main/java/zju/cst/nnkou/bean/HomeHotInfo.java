/*
 * One hot entry: id, an int type, parentIndex, title, an int num and an image reference. The
 * fields can only be read, through getters.
 */
package zju.cst.nnkou.bean;

/**
 * One hot entry of nnkou.home.findFood (element of FindFood).
 */
public class HomeHotInfo {
	private int id;
	private int type;
	private int parentIndex;
	private String title;
	private int num;
	private String img;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getParentIndex() {
		return parentIndex;
	}

	public String getTitle() {
		return title;
	}

	public int getNum() {
		return num;
	}

	public String getImg() {
		return img;
	}
}
