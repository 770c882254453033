// Stand-in for the JPush push SDK's notification builder: see README, stubs.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;

	public BasicPushNotificationBuilder(Context context) {
	}
}
