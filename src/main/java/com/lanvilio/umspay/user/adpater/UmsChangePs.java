/*
 * Runs the password-change form. Three password fields and an SMS-code field are filled through a
 * custom on-screen keypad, and a button requests an SMS code. The confirm button validates the
 * input, RSA-encrypts the old and new passwords and starts AsyncChangePass. The form only works
 * for login names that look like mobile numbers; this is decided once in onCreate and kept in
 * duanxin. State is shared through static Info and UmsGlobalInfo fields, and UpUi, reachable
 * through IUmsChangeUI, clears every field.
 */
package com.lanvilio.umspay.user.adpater;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncChangePass;
import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UmsChangePs extends Activity implements View.OnClickListener,
		IUmsChangeUI {
	private RelativeLayout re_daunxinma, re_shoujihao;
	private Button bt_changeps_yuan, bt_chang_xinps, bt_chang_xinpque,
			huoqu, queding, duanxinma, esc;
	/**
	 * True when the login name matched the mobile-number pattern; the three password fields and
	 * the confirm button all check it.
	 */
	private boolean duanxin = true;
	private TextView tvshouji;

	@Override
	public void onCreate(Bundle b) {
		

		super.onCreate(b);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout",
				"umspay_changepassinfo"));
		// These globals are set before the keypad and dialogs, which are given
		// Info.currentActivity and currentContext, are used.
		Info.currentActivity = this;
		Info.currentContext = this;
		bt_changeps_yuan = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_changeps_yuan"));
		bt_changeps_yuan.setOnClickListener(this);

		bt_chang_xinps = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_chang_xinps"));
		bt_chang_xinps.setOnClickListener(this);

		bt_chang_xinpque = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "bt_chang_xinpque"));
		bt_chang_xinpque.setOnClickListener(this);

		re_daunxinma = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "re_daunxinma"));
		re_shoujihao = (RelativeLayout) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "re_shoujihao"));
		// Matches 11 characters: '1', one character from the class, then nine digits.
		// "13912345678" matches, but "12345678901" does not because its second digit is 2.
		String check = "^(1[3,4,5,8])\\d{9}$";
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(UmsInfoClass.umsLogIn.getLoginName());
		duanxin = matcher.matches();

		// Non-mobile accounts never see the SMS-code and phone-number rows.
		if (duanxin) {
			re_daunxinma.setVisibility(View.VISIBLE);
			re_shoujihao.setVisibility(View.VISIBLE);
		} else {
			re_daunxinma.setVisibility(View.GONE);
			re_shoujihao.setVisibility(View.GONE);
		}
		huoqu = (Button) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "huoqu"));
		huoqu.setOnClickListener(this);

		queding = (Button) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "queding"));
		queding.setOnClickListener(this);

		duanxinma = (Button) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "duanxinma"));
		duanxinma.setOnClickListener(this);

		tvshouji = (TextView) findViewById(Utils.getResourceId(
				Utils.packageName, "id", "tvshouji"));
		// Masks the login name as its first three characters + "****" + its last four, e.g.
		// "13912345678" becomes "139****5678". This runs for every account, so the name needs at
		// least four characters.
		String shenf = UmsInfoClass.umsLogIn.getLoginName();
		tvshouji.setText(shenf.substring(0, 3) + "****"
				+ shenf.substring(shenf.length() - 4, shenf.length()));
		esc = (Button) findViewById(Utils.getResourceId(Utils.packageName,
				"id", "esc"));
		esc.setOnClickListener(this);
	}

	protected void onResume() {
		super.onResume();

		Info.currentActivity = this;
		Info.currentContext = this;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"bt_changeps_yuan")) {
			// Password fields are Buttons whose text is read back on confirm. jianpanps true marks
			// the entry as a password, the system keyboard is hidden first, and 20 is the upper
			// bound named in the title.
			if (duanxin) {
				Info.jianpanps = true;
				InputMethodManager imm = (InputMethodManager) Info.currentContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						bt_changeps_yuan.getWindowToken(), 0);
				String title = "6-20位密码";
				Utils.PswKeyBoard(Info.currentActivity, findViewById(Utils
						.getResourceId(Utils.packageName, "id",
								"bt_changeps_yuan")), Utils.getResourceId(
						Utils.packageName, "id", "bt_changeps_yuan"), 20, true,
						null, null, title, Utils.getResourceId(
								Utils.packageName, "style",
								"umspay_upomp_bypay_MyDialog"),
						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_keyboard_dialog"));

			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "只有手机账号才能修改密码！", false,
						"removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"bt_chang_xinps")) {
			// Same keypad flow as the old-password field, targeting the new-password button.
			if (duanxin) {
				Info.jianpanps = true;
				InputMethodManager imm = (InputMethodManager) Info.currentContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bt_chang_xinps.getWindowToken(), 0);
				String title = "6-20位密码";
				Utils.PswKeyBoard(Info.currentActivity, findViewById(Utils
						.getResourceId(Utils.packageName, "id",
								"bt_chang_xinps")), Utils.getResourceId(
						Utils.packageName, "id", "bt_chang_xinps"), 20, true,
						null, null, title, Utils.getResourceId(
								Utils.packageName, "style",
								"umspay_upomp_bypay_MyDialog"),
						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_keyboard_dialog"));

			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "只有手机账号才能修改密码！", false,
						"removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"bt_chang_xinpque")) {

			// Same keypad flow, targeting the confirmation button.
			if (duanxin) {
				Info.jianpanps = true;
				InputMethodManager imm = (InputMethodManager) Info.currentContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(bt_chang_xinpque.getWindowToken(),
						0);
				String title = "6-20位密码";
				Utils.PswKeyBoard(Info.currentActivity, findViewById(Utils
						.getResourceId(Utils.packageName, "id",
								"bt_chang_xinpque")), Utils.getResourceId(
						Utils.packageName, "id", "bt_chang_xinpque"), 20, true,
						null, null, title, Utils.getResourceId(
								Utils.packageName, "style",
								"umspay_upomp_bypay_MyDialog"),
						Utils.getResourceId(Utils.packageName, "layout",
								"umspay_keyboard_dialog"));
			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "只有手机账号才能修改密码！", false,
						"removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"huoqu")) {
			// The request only goes out while UmsGlobalInfo.checkbutton is set. The button is
			// passed to getRunTime, and any previously typed code is cleared before AsyncNote is
			// sent for the login name.
			if (UmsGlobalInfo.checkbutton) {
				UmsGlobalInfo.bt.getRunTime(huoqu);
				duanxinma.setText("");
				AsyncNote asyncNote = new AsyncNote(UmsInfoClass.umsLogIn.getLoginName(), "01");
				asyncNote.execute();

			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"queding")) {
			if (duanxin) {
				// Checks run in order: all three fields non-empty, new password differs from old,
				// new equals the confirmation, an SMS code was obtained (Info.noteflag), and the
				// MD5 of the typed code equals umsNote.getMobileMac(). The first failure shows its
				// toast and stops.
				String jiushuruma = bt_changeps_yuan.getText().toString();
				String xinshiruma = bt_chang_xinps.getText().toString();
				String querenma = bt_chang_xinpque.getText().toString();
				if (!jiushuruma.equals("") && !xinshiruma.equals("")
						&& !querenma.equals("")) {
					if (jiushuruma.equals(xinshiruma)) {
						Toast.makeText(Info.currentContext,
								"原密码和修改密码不能一样！", Toast.LENGTH_SHORT).show();
					} else if (xinshiruma.equals(querenma)) {
						if (Info.noteflag) {
							if (Utils.Md5Encode(duanxinma.getText().toString())
									.equals(UmsInfoClass.umsNote.getMobileMac())) {
								// Old and new passwords are RSA-encrypted with umsPassPubKey; the
								// SMS code is sent as typed.
								String jius = Utils.RsaEncode(
										jiushuruma.getBytes(),
										UmsGlobalInfo.umsPassPubKey.getBytes());
								String xins = Utils.RsaEncode(
										xinshiruma.getBytes(),
										UmsGlobalInfo.umsPassPubKey.getBytes());

								AsyncChangePass changepass = new AsyncChangePass(
										UmsInfoClass.umsLogIn.getLoginNum(),
										jius, xins, duanxinma.getText()
												.toString());
								// Giving the task this activity as changeUI lets it call UpUi.
								changepass.changeUI = this;
								changepass.execute();

							} else {
								Toast.makeText(Info.currentContext,
										"请输入正确的短信验证码！", Toast.LENGTH_SHORT)
										.show();
							}

						} else {
							Toast.makeText(Info.currentContext, "请先获取到短信验证码！",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(Info.currentContext, "两次密码不一样！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(Info.currentContext, "请输入正确的信息！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout",
						"umspay_dialog_yn"), "只有手机账号才能修改密码！", false,
						"removedialog");
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"duanxinma")) {
			// The SMS-code field uses the same keypad with jianpanps false, passing 6 where the
			// password fields pass 20. It is open to all accounts, with no duanxin check.
			Info.jianpanps = false;
			InputMethodManager imm = (InputMethodManager) Info.currentContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(duanxinma.getWindowToken(), 0);
			String title = "短信验证码";
			Utils.PswKeyBoard(Info.currentActivity, findViewById(Utils
					.getResourceId(Utils.packageName, "id", "duanxinma")),
					Utils.getResourceId(Utils.packageName, "id", "duanxinma"),
					6, false, null, null, title, Utils.getResourceId(
							Utils.packageName, "style",
							"umspay_upomp_bypay_MyDialog"),
					Utils.getResourceId(Utils.packageName, "layout",
							"umspay_keyboard_dialog"));
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id",
				"esc")) {
			// Calls the inherited back handling directly, closing this screen.
			super.onBackPressed();
		}
	}

	@Override
	public void UpUi() {
		// Clearing every input means the confirm checks reject a repeat submit until the form is
		// filled in again.
		bt_changeps_yuan.setText("");
		bt_chang_xinps.setText("");
		bt_chang_xinpque.setText("");
		duanxinma.setText("");
	}
}
