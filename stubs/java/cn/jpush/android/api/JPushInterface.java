// Stand-in for the JPush push SDK, which no registry here serves: see README, stubs.
// It keeps the alias and the notification builder it is given; notificationOpened delivers the
// broadcast the push service sends when the user opens a notification carrying the app's extra.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	static boolean debugMode;
	static boolean initialized;
	static String alias;
	static BasicPushNotificationBuilder builder;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> tags) {
		alias = newAlias;
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder newBuilder) {
		builder = newBuilder;
	}

	/** The alias the app last set, as the push service would know it. */
	public static String getAlias() {
		return alias;
	}

	/** Sends the broadcast of an opened notification whose extra is the given JSON. */
	public static void notificationOpened(Context context, String extraJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extraJson);
		context.sendBroadcast(intent);
	}
}
