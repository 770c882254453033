/*
 * Adds the offer's title, validity date and content to a paged ListReply. Its entries reuse the
 * store fields of StoreInfo.StoreData.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.jft.detail: a JFT offer and the stores that take it.
 */
public class JFTStore extends ListReply<JFTStore.StoreData> {
	private String title;
	private String validityDate;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public String getContent() {
		return content;
	}

	// One store, in the coupon and e-ticket stores' shape.
	public static class StoreData extends StoreInfo.StoreData {
	}
}
