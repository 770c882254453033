package zju.cst.nnkou.bean;

public class CommitOrderResult {
}
