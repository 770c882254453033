/*
 * Drives the card-swipe screen through the reader callbacks of BoxBaseActivity. Once a reader is
 * plugged in, it opens the saved driver and requests 3DES authentication with the login random. It
 * then checks the reader against any bound box, starts a swipe and stores the masked card data in
 * Info. A missing or out-of-range driver choice, or an unavailable device, sends the user to
 * SelectDriverActivity, and unplugging backs out. Results are shared through static Info fields
 * rather than returned.
 */
package com.lanvilio.umspay.swipe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinaums.umsbox.api.BoxBaseActivity;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class SwipeCardActivity extends BoxBaseActivity {
	private Button bt_no2;
	private CountDownTimer mTime;
	private TextView tv111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"umspay_swipecard"));

		Info.currentActivity = this;
		Info.currentContext = this;
		Info.activities.add(Info.currentActivity);
		tv111 = (TextView) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "tv111"));
		bt_no2 = (Button) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "bt_no2"));
		bt_no2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The plug check runs on a worker thread after a 200 ms pause; an interrupted sleep still
		// goes on to the check.
		Thread t = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// do nothing
				}
				deviceIsPlugged();
			}
		};
		t.start();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDevicePlugged() {
		tv111.setText("一盒宝刷卡器识别中，请稍候...");
		SharedPreferences getPluginSerialNo = getSharedPreferences(
				"vpay_pluginSerialNo_info", Context.MODE_PRIVATE);
		// An empty stored value leaves Info.pluginSerialNo as it was, so the in-memory choice
		// still applies.
		String pluginSerialNo = getPluginSerialNo.getString(
				"vpay_pluginSerialNo", "");
		if (!(pluginSerialNo == null || pluginSerialNo.equals(""))) {
			Info.pluginSerialNo = Integer.parseInt(pluginSerialNo);
		}
		// Only drivers 0, 1 and 2 are opened; any other value goes back to driver selection.
		if (Info.pluginSerialNo != 0 && Info.pluginSerialNo != 1 && Info.pluginSerialNo != 2) {
			Intent i = new Intent(this, SelectDriverActivity.class);
			startActivity(i);
			finish();
			overridePendingTransition(Utils.getResourceId(Utils.packageName,
					"anim", "umspay_push_up_in"), Utils.getResourceId(
					Utils.packageName, "anim", "umspay_push_up_out"));
		} else {
			Log.i("=====<><>", String.valueOf(Info.pluginSerialNo));
			this.OpenDevice(Info.pluginSerialNo);
		}
	}

	@Override
	protected void onDeviceUnplugged() {
		this.onBackPressed();
	}

	@Override
	protected void onDeviceUnavailable() {
		Intent i = new Intent(this, SelectDriverActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onDeviceInfo(String udid) {
	}

	@Override
	protected void onDeviceReady() {
		// Cancelling any earlier timer keeps only one authentication pending when the ready
		// callback fires again.
		if (mTime != null) {
			mTime.cancel();
		}
		// Waits 1.5 s before authenticating; the 1 s ticks do nothing.
		mTime = new CountDownTimer(1500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				deviceAuthenticateWith3Des(UmsInfoClass.umsLogIn.getRandom());
			}
		};
		mTime.start();
	}

	@Override
	protected void onDeviceAuth(String nextRandom, String signedData) {
		Info.udid = signedData;
		// msgExt joins the signed data, the device's next random and the login random with '|',
		// e.g. "S|N|R".
		Info.msgExt = signedData + "|" + nextRandom + "|"
				+ UmsInfoClass.umsLogIn.getRandom();
		// With no bound box any reader is accepted; the swipe call gets the same fixed arguments
		// on both accepted paths.
		if (UmsInfoClass.umsLogIn.getBoxSid() == null
				|| UmsInfoClass.umsLogIn.getBoxSid().equals("")) {
			String s4 = "123456789012";
			String s3 = "123456";
			startSwipeCard(s4, s3);
			tv111.setText("请刷您的银行卡");
		} else {
			// the last 12 characters of the device id must match the bound box
			if (!Info.udid.substring(Info.udid.length() - 12,
					Info.udid.length()).equals(
					UmsInfoClass.umsLogIn.getBoxSid())) {
				// On a mismatch a dialog is shown and udid is cleared so the rejected device id is
				// not kept. The substring needs udid to be at least 12 characters long.
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "您插入的一盒宝与您的账户绑定关系不匹配，请更换后重试。", false,
						"SwipeCardActivity");
				Info.udid = "";
			} else {
				String s3 = "123456";
				String s4 = "123456789012";
				startSwipeCard(s4, s3);
				tv111.setText("请刷您的银行卡");
			}
		}

	}

	@Override
	protected void onSwiped(String formatID, String maskedPAN,
			String trackEncryption) {
		// With formatID "F" and maskedPAN "1234" this yields "F*******34", with maskedPan
		// "F******1234" and swipedPan "F1234". maskedPAN must have at least two characters.
		Info.maskedPanLastTwo = formatID + "*******"
				+ maskedPAN.substring(maskedPAN.length() - 2, maskedPAN.length());
		Info.maskedPan = formatID + "******" + maskedPAN;
		Info.swipedPan = formatID + maskedPAN;
		Info.cidao = trackEncryption;
		// The card fields are set first, so they are in place before Info.clearActivtiy runs.
		Info.clearActivtiy();
	}

}
