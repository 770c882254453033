/*
 * Lists the user's bank cards through ListReply's data array. Each card has an id, a card number,
 * a card name and an image reference.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yinshang.GetCardNo: the user's bound bank cards.
 */
public class BankBean extends ListReply<BankBean.Data> {
	public static class Data {
		private int id;
		private String cardno;
		private String cardName;
		private String img;

		public int getId() {
			return id;
		}

		public String getCardno() {
			return cardno;
		}

		public String getCardName() {
			return cardName;
		}

		public String getImg() {
			return img;
		}
	}
}
