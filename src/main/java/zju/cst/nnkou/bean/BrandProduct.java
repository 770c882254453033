package zju.cst.nnkou.bean;

public class BrandProduct {
}
