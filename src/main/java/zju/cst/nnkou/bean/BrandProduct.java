/*
 * Read-only holder for one product of a brand: titles, productType, returnNB, average spend as
 * text, hits, address, image and id. Nothing in the class assigns its fields, so they hold
 * whatever the reply set, or else 0 and null.
 */
package zju.cst.nnkou.bean;

/**
 * One product of a brand (element of BrandProducts).
 */
public class BrandProduct {
	private String productTitle;
	private String storeTitle;
	private int productType;
	private int returnNB;
	private String average;
	private int hits;
	private String address;
	private String img;
	private int id;

	public String getProductTitle() {
		return productTitle;
	}

	public String getStoreTitle() {
		return storeTitle;
	}

	public int getProductType() {
		return productType;
	}

	public int getReturnNB() {
		return returnNB;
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

	public int getId() {
		return id;
	}
}
