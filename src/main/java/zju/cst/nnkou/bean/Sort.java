/*
 * Serializable node of a category tree: each Sort holds its own ids, display text and two int
 * flags plus an array of child Sort nodes, and toString walks the whole subtree.
 */
package zju.cst.nnkou.bean;

import java.io.Serializable;
import java.util.Arrays;

public class Sort  implements Serializable{
	private static final long serialVersionUID = 9056074325200199774L;
	/**
	 * childs may be null, hold leaves, or nest further; Arrays.toString prints "null" for a null
	 * array and calls each child's toString, so output recurses one level per depth.
	 */
	private Sort[] childs;
	private int sortId;
	private String text;
	private int isshow;
	private int islight;
	private int parentId;
	private Long id;
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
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
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public Sort[] getChilds() {
		return childs;
	}

	public void setChilds(Sort[] childs) {
		this.childs = childs;
	}

	@Override
	public String toString() {
		// The islight value is printed under the label isnode.
		return "Sort [childs=" + Arrays.toString(childs) + ", id=" + id + ", isnode=" + islight
				+ ", isshow=" + isshow + ", parentId=" + parentId + ", sortId="
				+ sortId + ", text=" + text + "]";
	}
	
	
}
