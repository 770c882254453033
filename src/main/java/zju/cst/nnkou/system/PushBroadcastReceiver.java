/*
 * Handles a tapped push notification. Gson parses the notification's extra JSON into PushContent,
 * and its type picks the screen to open and the extras that screen receives.
 */
package zju.cst.nnkou.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import zju.cst.nnkou.acts.ActsDetailActivity;
import zju.cst.nnkou.acts.PrizeActivity;
import zju.cst.nnkou.bean.PushContent;

public class PushBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the notification-opened broadcast is handled; any other action is ignored.
		if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
			Bundle bundle = intent.getExtras();
			String content = bundle.getString(JPushInterface.EXTRA_EXTRA);
			System.out.println(content);
			Gson gson = new GsonBuilder().create();
			PushContent pc = gson.fromJson(content, PushContent.class);
			System.out.println(pc);
			switch (pc.getType()) {
			case 1:
				Intent intent1 = new Intent(context,PrizeActivity.class);
				// A receiver's context has no activity task, so the new-task flag is needed to
				// start an activity from here.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent1.putExtra("type", pc.getType());
				intent1.putExtra("id",pc.getId());
				intent1.putExtra("scanid", pc.getScanid());
				context.startActivity(intent1);
				break;
			case 2:
				Intent intent2 = new Intent(context, ActsDetailActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Here the id is sent as a String, whereas types 1 and 3 send it with its own
				// type; only type 1 also carries scanid. Any other type opens nothing.
				intent2.putExtra("id",""+pc.getId());
				intent2.putExtra("url", pc.getUrl());
				context.startActivity(intent2);
				break;
			case 3:
				Intent intent3 = new Intent(context, PrizeActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent3.putExtra("type", pc.getType());
				intent3.putExtra("id", pc.getId());
				context.startActivity(intent3);
				break;
			default:
				break;
			}
		}
	}

}
