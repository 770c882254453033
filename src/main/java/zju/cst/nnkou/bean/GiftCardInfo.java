/*
 * Paged ListReply of gift cards whose Data shape is also reused by ExpressInfo, which extends this
 * class without changes, so editing fields here also changes that reply. price and avePay stay
 * strings, while id and hits are ints.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.prizecard.list and nnkou.prizecard.prizeCardScroll3: gift cards.
 */
public class GiftCardInfo extends ListReply<GiftCardInfo.Data> {
	public static class Data {
		private int id;
		private String title;
		private String storeTitle;
		private String img;
		private String price;
		private String avePay;
		private int hits;
		private String storeAddr;

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getStoreTitle() {
			return storeTitle;
		}

		public String getImg() {
			return img;
		}

		public String getPrice() {
			return price;
		}

		public String getAvePay() {
			return avePay;
		}

		public int getHits() {
			return hits;
		}

		public String getStoreAddr() {
			return storeAddr;
		}
	}
}
