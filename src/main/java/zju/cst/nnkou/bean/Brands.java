/*
 * Pairs an error code with the array of Brand entries.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.home.allBrands: every brand.
 */
public class Brands {
	private int error;
	private Brand[] data;

	public int getError() {
		return error;
	}

	public Brand[] getData() {
		return data;
	}
}
