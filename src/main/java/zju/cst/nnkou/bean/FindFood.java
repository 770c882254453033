/*
 * Holds an error code plus the array of HomeHotInfo entries.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.findFood: the hot entries of the home screen.
 */
public class FindFood {
	private int error;
	private HomeHotInfo[] data;

	public int getError() {
		return error;
	}

	public HomeHotInfo[] getData() {
		return data;
	}
}
