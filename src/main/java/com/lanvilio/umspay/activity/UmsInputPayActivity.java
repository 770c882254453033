/*
 * Collects the SMS code, plus the expiry date and CVN2 for a credit card, and sends the payment
 * through AsyncConsumeOrder. The card and phone come from Info.bankcard and Info.bankphone, which
 * MainActivity sets, and the card type and bank come from UmsInfoClass.umsCardBin. The code field
 * is published as UmsGlobalInfo.duanxin, and the resend button shares the UmsGlobalInfo.bt
 * countdown.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncConsumeOrder;
import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

/**
 * 卡号支付：AsyncCardBin 查到卡bin并已向银行预留手机 Info.bankphone 发出短信验证码后打开。信用卡还要
 * 有效期和 CVN2。
 */
public class UmsInputPayActivity extends Activity implements View.OnClickListener {
	private TextView tv_bankname, tv_cardphone;
	private RelativeLayout re_youxiaoqi;
	private Button bt_youxiao, bt_cvn2, huoqu;
	private EditText tvduanxin;
	/**
	 * True only when the card-bin type is "02". It controls the expiry row and the extra checks
	 * before paying.
	 */
	private boolean credit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_bankpay_inputpay"));
		Info.currentActivity = this;
		Info.currentContext = this;

		tv_bankname = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_bankname"));
		tv_cardphone = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_cardphone"));
		re_youxiaoqi = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_youxiaoqi"));
		bt_youxiao = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "bt_youxiao"));
		bt_cvn2 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "bt_cvn2"));
		huoqu = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "huoqu"));
		tvduanxin = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "tvduanxin"));
		// Makes the SMS code field reachable through UmsGlobalInfo.duanxin for code outside this
		// screen.
		UmsGlobalInfo.duanxin = tvduanxin;
		for (String id : new String[] { "bt_youxiao", "bt_cvn2", "huoqu", "re_next_bt22", "esc" }) {
			findViewById(Utils.getResourceId(Utils.packageName, "id", id)).setOnClickListener(this);
		}

		// 银行名-卡类型-卡号后四位，验证码发往的手机只显示前三后四位
		String card = Info.bankcard;
		// The last four digits are shown; for "6222021234567890123" the text ends in "-0123".
		// MainActivity's 15-digit minimum keeps the substring in range.
		tv_bankname.setText(UmsInfoClass.umsCardBin.getBankName() + "-"
				+ Info.getCardName(UmsInfoClass.umsCardBin.getCardType()) + "-" + card.substring(card.length() - 4));
		// For an 11-digit phone abcdefghijk this shows abc****hijk; a phone shorter than 7
		// characters would throw.
		tv_cardphone.setText(Info.bankphone.substring(0, 3) + "****" + Info.bankphone.substring(7));
		credit = "02".equals(UmsInfoClass.umsCardBin.getCardType());
		re_youxiaoqi.setVisibility(credit ? View.VISIBLE : View.GONE);
		// 验证码已发出，开始倒计时
		if (UmsGlobalInfo.checkbutton) {
			UmsGlobalInfo.bt.getRunTime(huoqu);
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
		if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_next_bt22")) {
			String panDate = bt_youxiao.getText().toString();
			String cvn2 = bt_cvn2.getText().toString();
			String code = tvduanxin.getText().toString();
			// Credit cards need exactly 4 expiry characters and 3 CVN2 characters. Other cards
			// skip this check, and their empty button texts are still passed on. The SMS code must
			// be exactly 6 characters.
			if (credit && (panDate.length() != 4 || cvn2.length() != 3)) {
				Toast.makeText(this, "请输入信用卡有效期和CVN2！", Toast.LENGTH_SHORT).show();
			} else if (code.length() != 6) {
				Toast.makeText(this, "请输入短信验证码！", Toast.LENGTH_SHORT).show();
			} else {
				// A guest payment sends an empty loginNum.
				String loginNum = Info.loggedIn ? UmsInfoClass.umsLogIn.getLoginNum() : "";
				AsyncConsumeOrder asyncConsumeOrder = new AsyncConsumeOrder("1", Info.TransId, Info.ChrCode,
						Info.bankphone, code, Info.bankcard, "", panDate, cvn2, "", Info.sign, "", loginNum);
				asyncConsumeOrder.execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "huoqu")) {
			if (UmsGlobalInfo.checkbutton) {
				UmsGlobalInfo.bt.getRunTime(huoqu);
				tvduanxin.setText("");
				// A resend uses type "02" to the bank-reserved phone; password reset uses "01".
				new AsyncNote(Info.bankphone, "02").execute();
			}
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_youxiao")) {
			// The expiry keyboard takes 4 characters with mask false; the CVN2 keyboard takes 3
			// with mask true.
			keyboard(bt_youxiao, 4, false, "有效期，月月年年");
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "bt_cvn2")) {
			keyboard(bt_cvn2, 3, true, "卡背面签名栏末三位");
		} else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
			finish();
		}
	}

	/**
	 * Puts the mask flag into Info.jianpanps before opening PswKeyBoard. The fifth argument here
	 * is false, while the password screens pass true.
	 */
	private void keyboard(Button target, int length, boolean mask, String title) {
		Info.jianpanps = mask;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
		Utils.PswKeyBoard(this, target, target.getId(), length, false, null, null, title,
				Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
				Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
	}
}
