/*
 * Generic base for paged replies. Subclasses only fix D, so getData returns an array already typed
 * to their entry class.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of the list calls: the code, the count of all items, and the entries of the page.
 */
public class ListReply<D> {
	private int error;
	private int itemCount;
	private D[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public D[] getData() {
		return data;
	}
}
