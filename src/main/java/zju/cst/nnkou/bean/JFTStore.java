package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.jft.detail: a JFT offer and the stores that take it.
 */
public class JFTStore {
	private int error;
	private int itemCount;
	private String title;
	private String validityDate;
	private String content;
	private StoreData[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public String getTitle() {
		return title;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public String getContent() {
		return content;
	}

	public StoreData[] getData() {
		return data;
	}

	// One store, in the coupon and e-ticket stores' shape.
	public static class StoreData extends StoreInfo.StoreData {
	}
}
