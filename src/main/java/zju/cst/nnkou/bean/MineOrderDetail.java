/*
 * Holds an error code and its message, plus the order id as a long, matching the type of
 * CommitOrderResult's orderId.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.u.orderDetail: the order to pay.
 */
public class MineOrderDetail {
	private int error;
	private String errorContent;
	private long id;

	public int getError() {
		return error;
	}

	public String getErrorContent() {
		return errorContent;
	}

	public long getId() {
		return id;
	}
}
