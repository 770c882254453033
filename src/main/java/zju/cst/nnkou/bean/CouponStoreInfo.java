/*
 * Paged ListReply whose entries are AllProductInfo entries under the name CSData.
 */
package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.yhq.storeLists: stores that offer coupons.
 */
public class CouponStoreInfo extends ListReply<CouponStoreInfo.CSData> {
	public static class CSData extends AllProductInfo.Data {
	}
}
