/*
 * Binds a new phone number in two round trips. Tapping bind reveals the number entry. The get-code
 * button validates the number, stores it in phone_num and posts sendMblMsg, and only a 1000 reply
 * reveals the code entry layout. The confirm button then validates the typed code and posts
 * verifyMbl with the user id, the code and the phone_num saved in the first step. On 1000 the
 * number is written to shared data and the screen closes, and every reply path dismisses the
 * request dialog.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class ResetPhoneActivity extends BaseActivity {
    private EditText edit_phone;
    private EditText edit_code;
    private Button surebnt;
    private Button bind;
    private RelativeLayout getCodeLy;
    private LinearLayout codeLy;
    /**
     * Set by the get-code step and reused by the confirm step, so the number verified is the one
     * the code was requested for, even if the field was edited afterwards.
     */
    private String phone_num;
    private UserInfo user;
    private int uid;
    private Dialog mDialog;
    private Button getCodeBnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useLayout(R.layout.reset_phone);
        user = getShareData();
        // Read once here; both tasks receive it as their first execute argument, boxed to Integer.
        uid = user.getUid();
    }

    @Override
    public void populateUI() {
        super.populateUI();
        bind = (Button) findViewById(R.id.btn_bind_new);
        getCodeLy = (RelativeLayout) findViewById(R.id.bind_layout);
        getCodeBnt = (Button) findViewById(R.id.get_auth_code);
        codeLy = (LinearLayout) findViewById(R.id.code);
        surebnt = (Button) findViewById(R.id.tv_confirm);
        edit_phone = (EditText) findViewById(R.id.new_phone);
        edit_code = (EditText) findViewById(R.id.tv_auth_code);
    }

    @Override
    public void bindUI() {
        title.setText("绑定手机");
    }

    @Override
    public void bindListener() {
        super.bindListener();
        bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps visibility to show the number entry; no request is made at this step.
                bind.setVisibility(View.GONE);
                getCodeLy.setVisibility(View.VISIBLE);
            }
        });

        getCodeBnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                phone_num = edit_phone.getText().toString();
                if (validateProperties(phone_num)) {
                    mDialog = DialogFactory.creatRequestDialog(ResetPhoneActivity.this, "正在获取验证码...");
                    mDialog.show();
                    new AsyncTask<Object, Void, BaseResult>() {
                        @Override
                        protected BaseResult doInBackground(Object... params) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("method", "nnkou.u.sendMblMsg");
                            map.put("uid", params[0]);
                            // Both mobile fields carry the same value, params[1], which is the
                            // phone_num passed to execute.
                            map.put("mobile1", params[1]);
                            map.put("mobile2", params[1]);
                            return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
                        }

                        @Override
                        protected void onPostExecute(BaseResult baseResult) {
                            super.onPostExecute(baseResult);
                            if (baseResult != null) {
                                // Only 1000 reveals the code layout, so the confirm step is
                                // reachable only after a code was sent; 2005 reports the number as
                                // already bound, and any other code shows no message but still
                                // dismisses the dialog.
                                if (baseResult.getError() == 1000) {
                                    showMessage("请输入您手机收到的验证码");
                                    codeLy.setVisibility(View.VISIBLE);
                                } else if (baseResult.getError() == 2005) {
                                    showMessage("认证手机号已经存在");
                                }
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            } else {
                                showNetworkError();
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                            }
                        }
                    }.execute(uid, phone_num);
                }
            }

        });

        surebnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the value is fixed at click time; it is passed to execute rather than
                // read inside the task.
                final String code = edit_code.getText().toString();
                if (validateProperties(code)) {
                    mDialog = DialogFactory.creatRequestDialog(ResetPhoneActivity.this, "正在验证...");
                    mDialog.show();
                    new AsyncTask<Object, Void, BaseResult>() {
                        @Override
                        protected BaseResult doInBackground(Object... params) {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("method", "nnkou.u.verifyMbl");
                            map.put("uid", params[0]);
                            map.put("code", params[1]);
                            map.put("mobile", params[2]);
                            return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
                        }

                        @Override
                        protected void onPostExecute(BaseResult baseResult) {
                            super.onPostExecute(baseResult);
                            if (baseResult == null) {
                                if (mDialog != null) {
                                    mDialog.dismiss();
                                }
                                showNetworkError();
                            } else {
                                if (1000 == baseResult.getError()) {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    showMessage("操作成功");
                                    // The fourth slot receives phone_num, so the stored profile
                                    // shows the verified number once SettingActivity rebinds.
                                    saveShareData(null, null, null, phone_num, null, null, null, null);
                                    finish();
                                } else if (1002 == baseResult.getError()) {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    showMessage("输入参数不正确");
                                } else {
                                    if (mDialog != null) {
                                        mDialog.dismiss();
                                    }
                                    showServerError();
                                }
                            }
                        }
                    }.execute(uid, code, phone_num);
                }
            }
        });
    }

    /**
     * Shared by both steps as a light format check. Empty input shows the empty-content message,
     * and input whose first character is not a digit or that is shorter than three characters
     * shows the format message. For example "12" and "a123" are rejected while "123" passes; only
     * the first character is tested, so "1ab" also passes.
     */
    protected boolean validateProperties(String value) {
        boolean valid = false;
        if (TextUtils.isEmpty(value)) {
            showMessage("内容不能为空");
        } else {
            if (!Character.isDigit(value.charAt(0)) || value.length() < 3) {
                showMessage("输入内容格式不对");
            } else {
                valid = true;
            }
        }
        return valid;
    }

}
