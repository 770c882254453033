/*
 * Holds an error code and the new order's id, which is a long rather than an int.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.order.createOrder: the new order's id.
 */
public class CommitOrderResult {
	private int error;
	private long orderId;

	public int getError() {
		return error;
	}

	public long getOrderId() {
		return orderId;
	}
}
