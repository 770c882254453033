/*
 * Declares show and hide actions for a view that can appear or disappear.
 */
package zju.cst.nnkou.view;

public interface ViewBaseAction {
	/**
	 * 显示
	 */
	public void show();

	/**
	 * 隐藏
	 */
	public void hide();
}
