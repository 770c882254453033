/*
 * Read-only holder for one brand in a list row: store title, num, average spend as text, hit
 * count, address, image, and the brandId that identifies the brand.
 */
package zju.cst.nnkou.bean;

/**
 * One brand of a brand list.
 */
public class Brand {
	private String storeTitle;
	private int num;
	private String average;
	private int hits;
	private String address;
	private String img;
	private int brandId;

	public String getStoreTitle() {
		return storeTitle;
	}

	public int getNum() {
		return num;
	}

	public String getAverage() {
		return average;
	}

	public int getHits() {
		return hits;
	}

	public String getAddress() {
		return address;
	}

	public String getImg() {
		return img;
	}

	public int getBrandId() {
		return brandId;
	}
}
