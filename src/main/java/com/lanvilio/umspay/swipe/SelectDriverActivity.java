/*
 * Lets the user pick one of three card-reader drivers and saves the choice as Info.pluginSerialNo,
 * both in memory and in SharedPreferences, then hands off to SwipeCardActivity, which reads that
 * stored value back. The screen registers itself in the shared Info.activities list. It also keeps
 * Info.currentActivity and currentContext pointing at itself, so code that uses those globals acts
 * on this screen.
 */
package com.lanvilio.umspay.swipe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Utils;

public class SelectDriverActivity extends Activity implements View.OnClickListener {
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	private int driverId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"umspay_selectdriver"));

		radioButton2 = (RadioButton) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "radioButton2"));
		radioButton3 = (RadioButton) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "radioButton3"));
		radioButton4 = (RadioButton) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "radioButton4"));
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);

		Info.currentActivity = this;
		Info.currentContext = this;
		// Registering here puts this screen in the list that onBackPressed finishes as a group.
		Info.activities.add(Info.currentActivity);
	}

	/**
	 * 设置驱动
	 */
	public void onClick(View v) {
		// Buttons 2, 3 and 4 map to serial numbers 0, 1 and 2. Any other view leaves the old
		// value, and that old value is still saved below.
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"radioButton2")) {
			driverId = 0;
			Info.pluginSerialNo = 0;
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"radioButton3")) {
			driverId = 1;
			Info.pluginSerialNo = 1;
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"radioButton4")) {
			driverId = 2;
			Info.pluginSerialNo = 2;
		}

		SharedPreferences setPluginSerialNo = Info.currentContext
				.getSharedPreferences("vpay_pluginSerialNo_info",
						Context.MODE_PRIVATE);
		// commit() writes synchronously, so the value is stored before SwipeCardActivity starts
		// and reads it in onDevicePlugged.
		setPluginSerialNo.edit()
				.putString("vpay_pluginSerialNo", String.valueOf(Info.pluginSerialNo))
				.commit();

		Intent i = new Intent(this, SwipeCardActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Finishes every registered activity, including this one, then empties the list so it no
		// longer holds finished activities.
		for (int i = 0; i < Info.activities.size(); i++) {
			Activity activity = Info.activities.get(i);
			activity.finish();
		}

		Info.activities.clear();

	}

}
