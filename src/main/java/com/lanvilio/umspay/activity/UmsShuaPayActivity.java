/*
 * Runs the PIN entry step of a swiped-card payment. onCreate labels the card from
 * UmsInfoClass.umsCardBin and Info.swipedPan. The PIN is typed into the et_shua button through the
 * dialog keyboard from Utils.PswKeyBoard. On submit the PIN becomes a pin block, is RSA-encrypted
 * with UmsGlobalInfo.umsPinPubKey, and goes to AsyncConsumeOrder along with transaction data held
 * in Info and the login number from UmsInfoClass.umsLogIn. Like the registration screen, it stores
 * itself in Info.currentActivity and Info.currentContext when created and resumed.
 */
package com.lanvilio.umspay.activity;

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

import com.lanvilio.umspay.biz.AsyncConsumeOrder;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.Pin;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

public class UmsShuaPayActivity extends Activity implements View.OnClickListener {
    private RelativeLayout re_next_bt22;
    private TextView tv_bankname;
    private Button et_shua;
    private Button btn_esc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_bankpay_shuatwo"));
        Info.currentActivity = this;
        Info.currentContext = this;

        re_next_bt22 = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_next_bt22"));
        re_next_bt22.setOnClickListener(this);
        et_shua = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_shua"));
        et_shua.setOnClickListener(this);
        btn_esc = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "esc"));
        btn_esc.setOnClickListener(this);
        tv_bankname = (TextView) findViewById(Utils.getResourceId(Utils.packageName, "id", "tv_bankname"));
        // bank name - card type - last four digits of the card number
        tv_bankname
                .setText(UmsInfoClass.umsCardBin.getBankName()
                        + "-"
                        + Info.getCardName(UmsInfoClass.umsCardBin.getCardType())
                        + "-"
                        + Info.swipedPan.substring(Info.swipedPan.length() - 4, Info.swipedPan.length()));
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
            // The dialog keyboard caps this field at 6 characters, so together with this check
            // only a PIN of exactly six characters gets through.
            if (et_shua.getText().toString().length() < 6) {
                Toast.makeText(UmsShuaPayActivity.this, "请输入有效的银行卡密码！", Toast.LENGTH_SHORT).show();
            } else {
                String mima = "";
                try {
                    // The PIN is formatted by Pin.pin2PinBlock before encryption, so the key is
                    // applied to the block and not to the raw digits.
                    mima = Utils.RsaEncode(Pin.pin2PinBlock(et_shua.getText().toString()), UmsGlobalInfo.umsPinPubKey
                            .getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Apart from the encrypted PIN, every argument comes from shared state (Info
                // fields and the login number) filled before this screen opened. The first
                // argument is always "0", and several others are empty strings.
                AsyncConsumeOrder asyncConsumeOrder = new AsyncConsumeOrder("0", Info.TransId, Info.ChrCode, "", "",
                        Info.maskedPan, mima, "", "", Info.udid, Info.sign, Info.cidao,
                        UmsInfoClass.umsLogIn.getLoginNum());
                asyncConsumeOrder.execute();
            }

        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_shua")) {
            // Hides the system input method, then opens the dialog keyboard with a limit of 6, the
            // false flag and the hint "银行卡密码".
            Info.jianpanps = true;
            InputMethodManager imm = (InputMethodManager) Info.currentContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_shua.getWindowToken(), 0);
            Utils.PswKeyBoard(
                    Info.currentActivity,
                    findViewById(Utils.getResourceId(Utils.packageName, "id", "et_shua")),
                    Utils.getResourceId(Utils.packageName, "id", "et_shua"),
                    6,
                    false,
                    null,
                    null,
                    "银行卡密码",
                    Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
                    Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
            // Calls the base onBackPressed directly, which finishes this activity in the usual
            // way.
            super.onBackPressed();
        }
    }
}
