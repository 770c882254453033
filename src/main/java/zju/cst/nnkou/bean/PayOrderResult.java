/*
 * Empty type with no fields or methods; it carries no data.
 */
package zju.cst.nnkou.bean;

public class PayOrderResult {
	
}
