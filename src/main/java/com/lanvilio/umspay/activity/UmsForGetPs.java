/*
 * Resets a forgotten password in two steps. First, "huoqu" asks AsyncNote to send an SMS code to
 * the typed phone with type "01". Then "reset_pwd" validates everything locally and sends the new
 * password through AsyncResetPass. The local code check needs Info.noteflag to be set, and the MD5
 * of the typed code must match the mobileMac from UmsInfoClass.umsNote.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.biz.AsyncResetPass;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Pattern;

/**
 * 找回密码：向注册手机发短信验证码，验证后设置新密码（AsyncResetPass，以短信验证码为凭据）。
 */
public class UmsForGetPs extends Activity implements View.OnClickListener {
	private EditText et_usernumber, et_yanz;
	private Button huoqu, xinmima1, xinmima2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_forget"));
		Info.currentActivity = this;
		Info.currentContext = this;
		et_usernumber = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_usernumber"));
		et_yanz = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_yanz"));
		huoqu = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "huoqu"));
		xinmima1 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "xinmima1"));
		xinmima2 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "xinmima2"));
		for (String id : new String[] { "huoqu", "xinmima1", "xinmima2", "reset_pwd", "esc" }) {
			findViewById(Utils.getResourceId(Utils.packageName, "id", id)).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {
		// Read once for every click and used by both the SMS request and the reset.
		String phone = et_usernumber.getText().toString();
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "huoqu")) {
			// Clicks are ignored silently while UmsGlobalInfo.checkbutton is false. getRunTime
			// starts the countdown on the button, and the code field is cleared for the new SMS.
			if (UmsGlobalInfo.checkbutton) {
				if (Pattern.matches("^(1[3,4,5,8])\\d{9}$", phone)) {
					UmsGlobalInfo.bt.getRunTime(huoqu);
					et_yanz.setText("");
					new AsyncNote(phone, "01").execute();
				} else {
					Toast.makeText(this, "请输入有效的手机号码!", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "xinmima1")) {
			keyboard(xinmima1);
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "xinmima2")) {
			keyboard(xinmima2);
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "reset_pwd")) {
			String code = et_yanz.getText().toString();
			String mima = xinmima1.getText().toString();
			// The checks run in this order, and only the first failure is shown: empty fields,
			// fewer than 6 characters, the two entries differ, no SMS requested, code mismatch.
			if (phone.equals("") || code.equals("") || mima.equals("")) {
				Toast.makeText(this, "请输入有效的信息！", Toast.LENGTH_SHORT).show();
			} else if (mima.length() < 6) {
				Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
			} else if (!mima.equals(xinmima2.getText().toString())) {
				Toast.makeText(this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
			} else if (!Info.noteflag) {
				Toast.makeText(this, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
			} else if (!Utils.Md5Encode(code).equals(UmsInfoClass.umsNote.getMobileMac())) {
				Toast.makeText(this, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
			} else {
				// The password is RSA-encrypted with umsPassPubKey like the login password, and
				// the same "01" type used for the SMS request is passed with the code.
				new AsyncResetPass(Utils.RsaEncode(mima.getBytes(), UmsGlobalInfo.umsPassPubKey.getBytes()), phone,
						"01", code).execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
			finish();
		}
	}

	/**
	 * Shared by both new-password buttons. It hides the system keyboard and opens PswKeyBoard with
	 * a 20-character limit and Info.jianpanps set to true.
	 */
	private void keyboard(Button target) {
		Info.jianpanps = true;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		Utils.PswKeyBoard(this, target, target.getId(), 20, true, null, null, "6-20位密码",
				Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
				Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
	}
}
