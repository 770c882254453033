/*
 * Holds one list response: an error code, an item count and an array of BrandProduct entries, each
 * read and written through plain accessors.
 */
package zju.cst.nnkou.bean;

public class BrandProducts{
	private int itemCount;
	private int error;
	private BrandProduct[] data;
	
	/**
	 * itemCount is stored apart from data, so nothing keeps it equal to data.length.
	 */
	public int getItemCount() {
		return itemCount;
	}
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public BrandProduct[] getData() {
		return data;
	}
	public void setData(BrandProduct[] data) {
		this.data = data;
	}
	
}
