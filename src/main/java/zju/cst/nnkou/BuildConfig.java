package zju.cst.nnkou;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
