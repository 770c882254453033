/*
 * Constant permission name strings, grouped in a nested class for code that refers to them by
 * field.
 */
package zju.cst.nnkou;

public final class Manifest {
  public static final class permission {
    public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    public static final String JPUSH_MESSAGE="zju.cst.nnkou.permission.JPUSH_MESSAGE";
  }
}
