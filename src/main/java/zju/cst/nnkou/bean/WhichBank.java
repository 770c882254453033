/*
 * Serializable response naming a bank card with its image string and an int error code.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

public class WhichBank implements Serializable{
	private static final long serialVersionUID = 3729407579619255485L;
	private String cardName;
	private String img;
	/**
	 * error defaults to 0, and nothing links it to whether cardName or img are set.
	 */
	private int error;
	
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getCardName() {
		return cardName;
	}
	public void setCardName(String cardName) {
		this.cardName = cardName;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	
}
