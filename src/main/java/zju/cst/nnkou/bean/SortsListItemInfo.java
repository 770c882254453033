/*
 * Mutable holder filled through setters rather than read from a reply. img is an int, set
 * alongside a title and a description.
 */
package zju.cst.nnkou.bean;

/**
 * One group row of the sorts screen, built in code (not a reply).
 */
public class SortsListItemInfo {
	private int img;
	private String title;
	private String desp;

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}
}
