package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yinshang.GetCardNo: the user's bound bank cards.
 */
public class BankBean {
	private int error;
	private int itemCount;
	private Data[] data;

	public int getError() {
		return error;
	}

	public int getItemCount() {
		return itemCount;
	}

	public Data[] getData() {
		return data;
	}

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
