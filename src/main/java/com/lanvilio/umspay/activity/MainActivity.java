/*
 * Shows the merchant order from the shared order-check result and offers two ways to pay: log in
 * and swipe a card, or type a card number and phone. All state lives in static fields of Info,
 * UmsInfoClass and UmsGlobalInfo. onCreate and onResume mark this screen as current, and ChangeUI
 * switches the layout on Info.loggedIn. A swipe clears Info.swipedPan and sets the swiping flag
 * before starting SwipeCardActivity. When onResume later finds the flag set and a non-empty pan,
 * afterSwipe chooses between a box check, a card-bin query and a card binding.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncBoxCheck;
import com.lanvilio.umspay.biz.AsyncCardBin;
import com.lanvilio.umspay.biz.AsyncCbindB;
import com.lanvilio.umspay.biz.AsyncUserLog;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.swipe.SwipeCardActivity;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.DialogUtil;
import com.lanvilio.umspay.util.IGlo;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Pattern;

/**
 * 支付首页（订单校验之后）：显示商户订单，未登录时可在此登录，登录后可刷卡支付；卡号支付、用户中心、
 * 返回商户。
 */
public class MainActivity extends Activity implements View.OnClickListener, IGlo {
	private TextView tv_merchant, tv_money, tv_orderId, tv_ordertime, tv_orderinfo, tv_username;
	private LinearLayout ll_nolog, ll_yeslog;
	private EditText et_user_main, et_main_xingm, et_main_shenf, et_cardnumber, et_cardphone;
	private Button et_mima_main, ig_input_icon556;
	private RelativeLayout re_et_main_xingm, re_et_main_shenf;
	/**
	 * Passed to AsyncUserLog on login; starts true and is flipped by ig_input_icon556, whose
	 * background shows the current choice.
	 */
	private boolean remember = true;
	//已去刷卡，回到本页时继续
	private boolean swiping = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every resource in this screen is found by name through Utils.getResourceId with
		// Utils.packageName, so the layout, id, style and drawable names here must exist in that
		// package.
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_activity_main"));
		Info.currentActivity = this;
		Info.currentContext = this;
		// UmsPayResultWuActivity.esc finishes every entry in this list, so this screen closes when
		// the payment result is handed back.
		Info.mainActivities.add(this);

		tv_merchant = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_merchant"));
		tv_money = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_money"));
		tv_orderId = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_orderId"));
		tv_ordertime = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_ordertime"));
		tv_orderinfo = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_orderinfo"));
		// UmsInfoClass.umsOrderCheck must already hold the order-check response; if it is null,
		// these lines throw before the screen appears.
		tv_merchant.setText(UmsInfoClass.umsOrderCheck.getMerchantName());
		tv_money.setText("￥" + UmsGlobalInfo.amtFormat(UmsInfoClass.umsOrderCheck.getMerchantOrderAmt()) + "元");
		tv_orderId.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderId());
		tv_ordertime.setText(Utils.getTime(UmsInfoClass.umsOrderCheck.getMerchantOrderTime()));
		tv_orderinfo.setText(UmsInfoClass.umsOrderCheck.getMerchantOrderDesc());

		ll_nolog = (LinearLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "ll_nolog"));
		ll_yeslog = (LinearLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "ll_yeslog"));
		tv_username = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_username"));
		et_user_main = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_user_main"));
		et_mima_main = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_mima_main"));
		et_mima_main.setOnClickListener(this);
		ig_input_icon556 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "ig_input_icon556"));
		ig_input_icon556.setOnClickListener(this);
		re_et_main_xingm = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_et_main_xingm"));
		re_et_main_shenf = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_et_main_shenf"));
		et_main_xingm = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_main_xingm"));
		et_main_shenf = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_main_shenf"));
		et_cardnumber = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_cardnumber"));
		et_cardphone = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_cardphone"));
		for (String id : new String[] { "re_main_log", "re_shuaka", "re_shuruka", "re_yonghu", "re_reture_merchant" }) {
			findViewById(Utils.getResourceId(Utils.packageName, "id", id)).setOnClickListener(this);
		}
		// 卡号每四位一组，例如 "6222021234567890123" 显示为 "6222 0212 3456 7890 123"
		et_cardnumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Removes every space and puts one back before every fourth digit. Writing into s
				// fires afterTextChanged again, but the rebuilt text then equals s, so the check
				// below ends the loop.
				String digits = s.toString().replace(" ", "");
				StringBuilder grouped = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						grouped.append(' ');
					}
					grouped.append(digits.charAt(i));
				}
				if (!grouped.toString().equals(s.toString())) {
					s.replace(0, s.length(), grouped);
				}
			}
		});
		// Called here and again in onResume, so a login made on another screen shows up when the
		// user returns.
		ChangeUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Info.currentActivity = this;
		Info.currentContext = this;
		Info.station = "main";
		ChangeUI();
		// swipedPan is cleared just before the swipe screen starts, so an empty value means no
		// card was read. The flag is reset first so that a later resume does not repeat
		// afterSwipe.
		if (swiping && !Info.swipedPan.equals("")) {
			swiping = false;
			afterSwipe();
		}
	}

	/**
	 * 按登录状态显示：未登录显示登录框，登录后显示用户和刷卡支付；没有身份证信息时要先填姓名和身份证号
	 * （绑定一盒宝用）。
	 */
	@Override
	public void ChangeUI() {
		if (Info.loggedIn) {
			ll_nolog.setVisibility(View.GONE);
			ll_yeslog.setVisibility(View.VISIBLE);
			tv_username.setText(UmsInfoClass.umsLogIn.getLoginName());
			String idNo = UmsInfoClass.umsLogIn.getIdNo();
			// A null or empty ID number shows the name and ID rows; the re_shuaka check and
			// afterSwipe then read these rows.
			int need = idNo == null || idNo.equals("") ? View.VISIBLE : View.GONE;
			re_et_main_xingm.setVisibility(need);
			re_et_main_shenf.setVisibility(need);
		} else {
			ll_nolog.setVisibility(View.VISIBLE);
			ll_yeslog.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly; it asks for confirmation in a dialog tagged "exituser".
		Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_red"),
				"您确认放弃本次支付，返回商户吗?", true, "exituser");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_main_log")) {
			String user = et_user_main.getText().toString();
			// The password field is a Button that PswKeyBoard fills, so its text is the typed
			// password.
			String mima = et_mima_main.getText().toString();
			if (user.equals("") || mima.equals("")) {
				Toast.makeText(this, "请输入有效的用户名和密码！", Toast.LENGTH_SHORT).show();
			} else if (mima.length() < 6) {
				Toast.makeText(this, "密码不能少于6位！", Toast.LENGTH_SHORT).show();
			} else {
				// The password is RSA-encrypted with UmsGlobalInfo.umsPassPubKey, and the plain
				// text is passed as well. Setting glo gives the task this screen as its IGlo, the
				// interface that declares ChangeUI.
				AsyncUserLog asyncUserLog = new AsyncUserLog(user, Utils.RsaEncode(mima.getBytes(),
						UmsGlobalInfo.umsPassPubKey.getBytes()), remember, mima);
				asyncUserLog.glo = this;
				asyncUserLog.execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_mima_main")) {
			// The system soft keyboard is hidden so that only the PswKeyBoard dialog takes input,
			// with at most 20 characters.
			Info.jianpanps = true;
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_mima_main.getWindowToken(), 0);
			Utils.PswKeyBoard(this, et_mima_main, v.getId(), 20, true, null, null, "6-20位密码",
					Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
					Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_input_icon556")) {
			remember = !remember;
			ig_input_icon556.setBackgroundResource(Utils.getResourceId(Utils.packageName, "drawable",
					remember ? "umspay_input_select_on" : "umspay_input_select"));
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_shuaka")) {
			// Name and ID are required only while their rows are visible. The ID must be exactly
			// 18 characters and the name must not be empty.
			if (re_et_main_xingm.getVisibility() == View.VISIBLE
					&& (et_main_xingm.getText().toString().equals("") || et_main_shenf.getText().toString().length() != 18)) {
				Toast.makeText(this, "请输入姓名和18位身份证号！", Toast.LENGTH_SHORT).show();
			} else {
				Info.swipedPan = "";
				swiping = true;
				startActivity(new Intent(this, SwipeCardActivity.class));
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_shuruka")) {
			// The display spaces are removed first. For example, "6222 0212 3456 7890 123" becomes
			// 19 digits and passes the length check of at least 15. The phone must be 11 digits
			// that start with 1.
			String card = et_cardnumber.getText().toString().replace(" ", "");
			String phone = et_cardphone.getText().toString();
			if (card.length() < 15 || !Pattern.matches("^(1[3,4,5,8])\\d{9}$", phone)) {
				Toast.makeText(this, "请输入有效的卡号和手机号！", Toast.LENGTH_SHORT).show();
			} else {
				// UmsInputPayActivity reads Info.bankcard and Info.bankphone when it opens, so
				// both are stored before the card-bin query runs.
				Info.bankcard = card;
				Info.bankphone = phone;
				new AsyncCardBin(card, Info.msgExt, false).execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_yonghu")) {
			startActivity(new Intent(this, Info.loggedIn ? UmsUser.class : UmsUserMode.class));
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_reture_merchant")) {
			onBackPressed();
		}
	}

	/**
	 * 刷卡之后：一盒宝还没绑定时先查卡列表并提示绑定（AsyncBoxCheck，之后由 DialogYN 绑定盒子和卡）；
	 * 已绑定时，已绑的卡直接查卡bin去支付，新卡先绑定，绑卡已满 10 张时提示去解绑。
	 */
	private void afterSwipe() {
		// With no box SID, AsyncBoxCheck gets the last 12 characters of Info.udid; a udid shorter
		// than 12 characters would throw here.
		String loginNum = UmsInfoClass.umsLogIn.getLoginNum();
		String boxSid = UmsInfoClass.umsLogIn.getBoxSid();
		if (boxSid == null || boxSid.equals("")) {
			String xingm = et_main_xingm.getText().toString();
			String shenf = et_main_shenf.getText().toString();
			// When the rows are hidden, the ID is already on file, so the name and ID come from
			// the login response instead of the inputs.
			if (re_et_main_xingm.getVisibility() != View.VISIBLE) {
				xingm = UmsInfoClass.umsLogIn.getUserName();
				shenf = UmsInfoClass.umsLogIn.getIdNo();
			}
			new AsyncBoxCheck(loginNum, Info.udid.substring(Info.udid.length() - 12), xingm, shenf).execute();
		} else {
			// Stored on DialogUtil for the dialogs that follow this choice.
			DialogUtil.loginNum = loginNum;
			DialogUtil.boxSid = boxSid;
			// The count of 10 or more in SaxHandler.listitem is checked before Info.getCard, so
			// the limit dialog appears whether or not the swiped card is already bound.
			if (SaxHandler.listitem.size() >= 10) {
				Info.showDialog(Utils.getResourceId(Utils.packageName, "layout", "umspay_dialog_red"),
						"目前累计绑卡数量已达上限，欲使用该卡，请进入管理中心解绑其他银行卡.", true, "MainActivity");
			} else if (Info.getCard(Info.swipedPan)) {
				new AsyncCardBin(Info.swipedPan, Info.msgExt, true).execute();
			} else {
				new AsyncCbindB(loginNum, boxSid, Info.swipedPan, Info.cidao).execute();
			}
		}
	}
}
