/*
 * Extends the paged ListReply with the product's own details, while data holds the stores where
 * the product is offered. Every product field is a string, including price, originalPrice, avePay,
 * buyedNum and both dates, so callers must parse them before arithmetic. StoreData is also reused
 * by JFTStore through a subclass.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.detail and nnkou.eticket.detail: a product's details and its stores.
 */
public class StoreInfo extends ListReply<StoreInfo.StoreData> {
	private String title;
	private String storeTitle;
	private String price;
	private String originalPrice;
	private String avePay;
	private String buyedNum;
	private String startDate;
	private String finishDate;
	private String content;
	/**
	 * Both support flags arrive as strings under snake_case names, and their getters keep those
	 * names.
	 */
	private String is_anytime_supported;
	private String is_overtime_supported;

	public String getTitle() {
		return title;
	}

	public String getStoreTitle() {
		return storeTitle;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getAvePay() {
		return avePay;
	}

	public String getBuyedNum() {
		return buyedNum;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public String getContent() {
		return content;
	}

	public String getIs_anytime_supported() {
		return is_anytime_supported;
	}

	public String getIs_overtime_supported() {
		return is_overtime_supported;
	}

	public static class StoreData {
		private String title;
		private String address;
		private String distance;
		private String tel;
		/**
		 * The coordinates are floats, unlike the string distance field beside them.
		 */
		private float lat;
		private float lng;

		public String getTitle() {
			return title;
		}

		public String getAddress() {
			return address;
		}

		public String getDistance() {
			return distance;
		}

		public String getTel() {
			return tel;
		}

		public float getLat() {
			return lat;
		}

		public float getLng() {
			return lng;
		}
	}
}
