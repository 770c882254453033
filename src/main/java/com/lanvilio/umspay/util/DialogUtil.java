/*
 * Static holders that callers fill before showing a DialogYN; its confirm branches read loginNum,
 * boxSid, xingm, shenf, pan, index and view to build bind or unbind tasks.
 */
package com.lanvilio.umspay.util;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DialogUtil {
	
	public static TextView tv_number = null;
	public static Button button = null;
	public static View view = null;
	
	
	public static String loginNum = "";
	public static String boxSid = "";
	public static String shenf = "";
	public static String xingm = "";
	public static String pan = "";
	public static int index = 0;
}
