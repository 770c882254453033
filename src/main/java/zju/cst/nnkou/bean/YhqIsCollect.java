/*
 * Pairs an error code with an isCollect int flag; toString prints both, and neither field is
 * checked when set.
 */
package zju.cst.nnkou.bean;

public class YhqIsCollect {
	private int error;
	private int isCollect;
	public int getError() {
		return error;
	}
	public int getIsCollect() {
		return isCollect;
	}
	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}
	public void setError(int error) {
		this.error = error;
	}
	@Override
	public String toString() {
		return "YhqIsCollect [error=" + error + ", isCollect=" + isCollect
				+ "]";
	}
	
	
}
