/*
 * Runs the account registration screen, in one of two modes chosen in onCreate from
 * Info.zhucephone. When it is empty, the user types a phone number and asks for an SMS code.
 * Otherwise that number is shown fixed and the SMS section is hidden. The password fields are
 * Buttons filled by the custom dialog keyboard from Utils.PswKeyBoard rather than the system input
 * method. Submitting checks the fields in a fixed order, RSA-encrypts the password with
 * UmsGlobalInfo.umsPassPubKey and starts AsyncUserReg. The activity stores itself in
 * Info.currentActivity and Info.currentContext in onCreate and onResume, so code that reads those
 * statics reaches this screen.
 */
package com.lanvilio.umspay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanvilio.umspay.biz.AsyncNote;
import com.lanvilio.umspay.biz.AsyncUserReg;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;
import com.lanvilio.umspay.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All clicks go to the one onClick below, which tells views apart by comparing their ids with ids
 * looked up by name.
 */
public class UmsRegActivity extends Activity implements View.OnClickListener {
    private RelativeLayout re_ddxx;
    private RelativeLayout re_next_bt22;
    // fill
    private EditText et_yanz;
    private EditText et_usernumber;
    private Button bt_usernumber;

    private Button et_regps1, et_regps2;
    private Button imageView1, imageView2, ig_input_icon55, esc;
    // whether the user agreement box is ticked
    private boolean remember = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layouts, ids, styles and drawables are all resolved by name through Utils.getResourceId
        // under Utils.packageName, so every name used here must exist in that package's resources.
        setContentView(Utils.getResourceId(Utils.packageName, "layout", "umspay_reg"));
        // Set before any listener can fire, because the keyboard branches in onClick read
        // Info.currentContext and Info.currentActivity.
        Info.currentActivity = this;
        Info.currentContext = this;
        re_next_bt22 = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_next_bt22"));
        re_next_bt22.setOnClickListener(this);

        // fill
        et_usernumber = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_usernumber"));
        bt_usernumber = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "bt_usernumber"));
        et_yanz = (EditText) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_yanz"));
        et_regps1 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_regps1"));
        et_regps1.setOnClickListener(this);
        et_regps2 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "et_regps2"));
        et_regps2.setOnClickListener(this);
        re_ddxx = (RelativeLayout) findViewById(Utils.getResourceId(Utils.packageName, "id", "re_ddxx"));
        imageView1 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "imageView1"));
        imageView1.setOnClickListener(this);
        imageView2 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "imageView2"));
        imageView2.setOnClickListener(this);

        ig_input_icon55 = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "ig_input_icon55"));
        ig_input_icon55.setOnClickListener(this);
        esc = (Button) findViewById(Utils.getResourceId(Utils.packageName, "id", "esc"));
        esc.setOnClickListener(this);
        // Empty number means the user must type one, so the editable field and the re_ddxx block
        // are shown. Otherwise the number is shown read-only on bt_usernumber and both are hidden.
        if ("".equals(Info.zhucephone)) {
            bt_usernumber.setVisibility(View.GONE);
            et_usernumber.setVisibility(View.VISIBLE);
            re_ddxx.setVisibility(View.VISIBLE);
        } else {
            bt_usernumber.setVisibility(View.VISIBLE);
            bt_usernumber.setText(Info.zhucephone);
            et_usernumber.setVisibility(View.GONE);
            re_ddxx.setVisibility(View.GONE);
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
        // Each branch recomputes the id by name and compares it with ==. A view whose id matches
        // no branch does nothing.
        if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "re_next_bt22")) {
            if ("".equals(Info.zhucephone)) {
                // The password "fields" are Buttons, so their text is whatever the dialog keyboard
                // wrote into them. An empty string means nothing was entered.
                if (!et_usernumber.getText().toString().equals("") && !et_yanz.getText().toString().equals("")
                        && !et_regps1.getText().toString().equals("") && !et_regps2.getText().toString().equals("")) {
                    // The checks run in order: all filled, passwords equal, agreement ticked, code
                    // requested, code correct. Only the first one that fails shows its toast, and
                    // nothing is sent.
                    if (et_regps1.getText().toString().equals(et_regps2.getText().toString())) {
                        if (remember) {
                            // Info.noteflag must be true before the code is checked. Otherwise the
                            // user is told to fetch an SMS code first.
                            if (Info.noteflag) {
                                // The typed code is not sent for checking here. Its MD5 is
                                // compared with the value held in
                                // UmsInfoClass.umsNote.getMobileMac(), and only a match leads to
                                // registration.
                                if (Utils.Md5Encode(et_yanz.getText().toString()).equals(
                                        UmsInfoClass.umsNote.getMobileMac())) {
                                    // AsyncUserReg gets the phone, the RSA-encrypted password, the
                                    // SMS code and the plain password text, in that order.
                                    String mima = Utils.RsaEncode(et_regps1.getText().toString().getBytes(),
                                            UmsGlobalInfo.umsPassPubKey.getBytes());
                                    AsyncUserReg asyncUserReg = new AsyncUserReg(et_usernumber.getText().toString(),
                                            mima, et_yanz.getText().toString(), et_regps1.getText().toString());
                                    asyncUserReg.execute();
                                } else {
                                    Toast.makeText(UmsRegActivity.this, "请输入正确的短信验证码！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(UmsRegActivity.this, "请先获取到短信验证码！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UmsRegActivity.this, "请勾选《用户协议》后再提交注册！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UmsRegActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UmsRegActivity.this, "请输入有效的注册信息！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With a preset phone number there is no code to check, so only the two passwords
                // and the agreement box are validated, and an empty string is passed as the code.
                if (!et_regps1.getText().toString().equals("") && !et_regps2.getText().toString().equals("")) {
                    if (et_regps1.getText().toString().equals(et_regps2.getText().toString())) {
                        if (remember) {
                            String mima = Utils.RsaEncode(et_regps1.getText().toString().getBytes(),
                                    UmsGlobalInfo.umsPassPubKey.getBytes());
                            AsyncUserReg asyncUserReg = new AsyncUserReg(Info.zhucephone, mima, "", et_regps1.getText()
                                    .toString());
                            asyncUserReg.execute();
                        } else {
                            Toast.makeText(UmsRegActivity.this, "请勾选《用户协议》后再提交注册！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UmsRegActivity.this, "两次密码不一致！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UmsRegActivity.this, "请输入有效的注册信息！", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "imageView1")) {
            // While UmsGlobalInfo.checkbutton is false the tap is silently ignored.
            if (UmsGlobalInfo.checkbutton) {
                String phone = et_usernumber.getText().toString();
                // Accepts exactly 11 digits starting with 1 followed by one of 3, 4, 5 or 8. For
                // example, "13812345678" matches, while "12812345678" and the ten-digit
                // "1381234567" do not.
                String check = "^(1[3,4,5,8])\\d{9}$";
                Pattern regex = Pattern.compile(check);
                Matcher matcher = regex.matcher(phone);
                if (matcher.matches()) {
                    // imageView1 is passed to UmsGlobalInfo.bt.getRunTime before the request
                    // starts.
                    UmsGlobalInfo.bt.getRunTime(imageView1);
                    // Clears any previously typed code so a stale value is not checked against the
                    // new SMS.
                    et_yanz.setText("");
                    // The request carries the validated phone and the fixed argument "01".
                    AsyncNote asyncNote = new AsyncNote(phone, "01");
                    asyncNote.execute();
                } else {
                    Toast.makeText(UmsRegActivity.this, "请输入有效的手机号码!", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "ig_input_icon55")) {
            // Flips the agreement flag and swaps the drawable: umspay_input_select when unticked,
            // umspay_input_select_on when ticked.
            if (remember) {
                remember = false;
                ig_input_icon55.setBackgroundResource(Utils.getResourceId(Utils.packageName, "drawable",
                        "umspay_input_select"));
            } else {
                remember = true;
                ig_input_icon55.setBackgroundResource(Utils.getResourceId(Utils.packageName, "drawable",
                        "umspay_input_select_on"));
            }
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "esc")) {
            finish();
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_regps1")) {
            // Sets Info.jianpanps and hides the system input method before opening the dialog
            // keyboard, so only the dialog can type into the field. Its arguments are a limit of
            // 20 and the hint "6-20位密码", with the dialog style and layout found by name.
            Info.jianpanps = true;
            InputMethodManager imm = (InputMethodManager) Info.currentContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_regps1.getWindowToken(), 0);
            Utils.PswKeyBoard(
                    Info.currentActivity,
                    findViewById(Utils.getResourceId(Utils.packageName, "id", "et_regps1")),
                    Utils.getResourceId(Utils.packageName, "id", "et_regps1"),
                    20,
                    true,
                    null,
                    null,
                    "6-20位密码",
                    Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
                    Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "et_regps2")) {
            // Same as the first password field, but writing into et_regps2.
            Info.jianpanps = true;
            InputMethodManager imm = (InputMethodManager) Info.currentContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_regps2.getWindowToken(), 0);
            Utils.PswKeyBoard(
                    Info.currentActivity,
                    findViewById(Utils.getResourceId(Utils.packageName, "id", "et_regps2")),
                    Utils.getResourceId(Utils.packageName, "id", "et_regps2"),
                    20,
                    true,
                    null,
                    null,
                    "6-20位密码",
                    Utils.getResourceId(Utils.packageName, "style", "umspay_upomp_bypay_MyDialog"),
                    Utils.getResourceId(Utils.packageName, "layout", "umspay_keyboard_dialog"));
        } else if (v.getId() == Utils.getResourceId(Utils.packageName, "id", "imageView2")) {
            // Opens WebViewActivity with a plain Intent. No extras are attached, and this screen
            // stays on the back stack.
            Intent intent = new Intent(this, WebViewActivity.class);
            this.startActivity(intent);
        }
    }
}
