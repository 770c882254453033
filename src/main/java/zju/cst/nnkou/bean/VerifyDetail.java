/*
 * Serializable result of a verification, holding an int error code with optional error text, store
 * and e-ticket titles, a count, and money and price values kept as strings.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

public class VerifyDetail implements Serializable{
	private static final long serialVersionUID = 7718152825514782082L;
	private int error;
	private String storeTitle;
	private String eticketTitle;
	/**
	 * num is an int and defaults to 0 when never set.
	 */
	private int num;
	/**
	 * money and price are Strings, so any numeric parsing or formatting is left to callers.
	 */
	private String money;
	/**
	 * errorContent stays null until set; error holds the numeric code alongside it.
	 */
	private String errorContent;
	private String price;
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	public String getStoreTitle() {
		return storeTitle;
	}
	public void setStoreTitle(String storeTitle) {
		this.storeTitle = storeTitle;
	}
	public String getEticketTitle() {
		return eticketTitle;
	}
	public void setEticketTitle(String eticketTitle) {
		this.eticketTitle = eticketTitle;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getErrorContent() {
		return errorContent;
	}
	public void setErrorContent(String errorContent) {
		this.errorContent = errorContent;
	}
	
	
}
