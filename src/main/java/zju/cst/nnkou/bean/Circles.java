/*
 * Serializable record of one circle entry with a numeric circle id, display text, two int flags
 * and a boxed Long id; toString prints all five fields for logging.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;

public class Circles implements Serializable{
	private static final long serialVersionUID = 9056074325200199774L;
	private int circlesId;
	private String text;
	private int isshow;
	private int islight;
	/**
	 * id is a boxed Long, so it stays null until set, unlike the int fields that default to 0.
	 */
	private Long id;
	
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getCirclesId() {
		return circlesId;
	}

	public void setCirclesId(int circlesId) {
		this.circlesId = circlesId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getIsshow() {
		return isshow;
	}

	public void setIsshow(int isshow) {
		this.isshow = isshow;
	}

	public int getIslight() {
		return islight;
	}

	public void setIslight(int islight) {
		this.islight = islight;
	}

	@Override
	public String toString() {
		return "Circles [circlesId=" + circlesId + ", id=" + id
				+ ", islight=" + islight + ", isshow=" + isshow + ", text="
				+ text + "]";
	}
	
	
}
