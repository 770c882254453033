package zju.cst.nnkou.bean;

/**
 * Reply of nnkou.localdispatch.list: local-delivery products, in the gift cards' shape.
 */
public class ExpressInfo extends GiftCardInfo {
}
