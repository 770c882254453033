/*
 * Serializable profile record holding account, nickname, shop, bag, reminder and avatar strings
 * plus an int error code, all set and read through plain accessors; toString lists every field.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

public class UserProfile implements Serializable{

	private static final long serialVersionUID = -6749846634966493374L;
	private String account;
	private String nickname;
	private String myshop;
	private String nyniukoubag;
	private String remind;//提醒
	private String icon; //头像
	/**
	 * error defaults to 0 until setError is called.
	 */
	private int error;
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getMyshop() {
		return myshop;
	}
	public void setMyshop(String myshop) {
		this.myshop = myshop;
	}
	public String getNyniukoubag() {
		return nyniukoubag;
	}
	public void setNyniukoubag(String nyniukoubag) {
		this.nyniukoubag = nyniukoubag;
	}
	
	public String getRemind() {
		return remind;
	}
	public void setRemind(String remind) {
		this.remind = remind;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public int getError() {
		return error;
	}
	@Override
	public String toString() {
		// nyniukoubag is printed under the label myniukoubag, so log output spells it differently
		// from the getter.
		return "UserProfile [account=" + account + ", error=" + error
				+ ", nickname=" + nickname + ", myshop = " + myshop+", myniukoubag = "+nyniukoubag
				+ ",remind = " + remind
				+",icon=" + icon
				+"]";
	}
	public void setError(int error) {
		this.error = error;
	}
	
}
