/*
 * Two-step password recovery. The first button sends the phone number to "nnkou.u.forgetPwd"; on
 * error code 1000 it reveals the code input row. The second button sends the number and the
 * entered code to "nnkou.u.verifyCode"; on 1000 it opens MineResetPWD with both values and
 * finishes this screen. Each request runs in an AsyncTask behind the shared mDialog progress
 * dialog, and validateProperties checks the input before any request is sent.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class ForgetPwd extends BaseActivity{

	private Button get_code_bnt,yz_code_bnt;
	private EditText phone_edit,code_edit;
	private Dialog mDialog;
	private String phone_num,code;
	private LinearLayout code_layout;
	private int uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.forget_pwd);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		get_code_bnt = (Button) findViewById(R.id.get_code_btn);
		phone_edit = (EditText) findViewById(R.id.phone_num);
		code_layout = (LinearLayout) findViewById(R.id.ll2);
		yz_code_bnt = (Button) findViewById(R.id.btn_submit);
		code_edit = (EditText) findViewById(R.id.code_et);
	}
	
	@Override
	public void bindUI() {
		title.setText("找回密码");
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		
		get_code_bnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// phone_num is kept in a field because the verify request later sends this value,
				// not whatever the phone field holds by then.
				phone_num = phone_edit.getText().toString();
				if(validateProperties(phone_num)){
					mDialog = DialogFactory.creatRequestDialog(ForgetPwd.this, "正在获取验证码...");
					mDialog.show();
					new AsyncTask<Object, Void, BaseResult>() {
						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.u.forgetPwd");
							// params[0] is the phone_num passed to execute below.
							map.put("mobile", params[0]);
							return HttpHelper.getInstance().doHttpPost(
									"https://api.service.example/android", map,
									BaseResult.class);
						}

						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							// Codes other than 1000, 1002 and 3000 show no message, but the dialog
							// is still dismissed. A null result is reported as a network error.
							if (result != null) {
								if(result.getError()==1000){
									showMessage("请输入您手机收到的验证码");
									code_layout.setVisibility(View.VISIBLE);
								}
								else if(result.getError()==1002){
									showMessage("输入参数不正确,请重新输入");
								}
								else if(result.getError()==3000){
									showMessage("该手机号没有验证");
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
					}.execute(phone_num);
				}
			}
		});
		
		yz_code_bnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				code = code_edit.getText().toString();
				if(validateProperties(code)){
					mDialog = DialogFactory.creatRequestDialog(ForgetPwd.this, "正在验证...");
					mDialog.show();
					
					new AsyncTask<Object, Void, BaseResult>() {
						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.u.verifyCode");
							map.put("mobile", params[0]);
							// The argument order phone_num, code in execute below matches
							// params[0] and params[1] here.
							map.put("code", params[1]);
							return HttpHelper.getInstance().doHttpPost(
									"https://api.service.example/android", map,
									BaseResult.class);
						}

						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							if (result != null) {
								if (1000 == result.getError()) {
									if (mDialog != null) {
										mDialog.dismiss();
									}
									uid  = result.getUid();
		
									Intent i = new Intent(ForgetPwd.this,
											MineResetPWD.class);
									// MineResetPWD receives the number and the verified code under
									// "mobile" and "code". finish() then removes this screen so
									// that Back does not return to it.
									Bundle bundle = new Bundle();
									bundle.putString("mobile", phone_num);
									bundle.putString("code", code);
									i.putExtras(bundle);
									startActivity(i);
									showMessage("操作成功");
									finish();
								} else if (1001 == result.getError()) {
									if (mDialog != null) {
										mDialog.dismiss();
									}
									showMessage("请求有误");
		
								} else if (1002 == result.getError()) {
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
							} else {
								if (mDialog != null) {
									mDialog.dismiss();
								}
								showNetworkError();
							}
						}
					}.execute(phone_num,code);
				}
			}
		});
	}
	
	/**
	 * Accepts a value only if it is non-empty, starts with a digit and has at least 3 characters.
	 * Only the first character is checked, so "1ab" passes. Example: "12" fails the length check
	 * and "a123" fails the digit check; each failure shows a message and returns false.
	 */
	protected boolean validateProperties(String value) {
		if (TextUtils.isEmpty(value)) {
			showMessage("内容不能为空");
			return false;
		}

		if (!(Character.isDigit(value.charAt(0)) && value.length() >= 3)) {
			showMessage("输入内容格式不对");
			return false;
		}
		return true;
	}
}
