/*
 * Resets the account password for the mobile number and code passed in by the starting Intent.
 * onCreate stores those two extras, populateUI looks up the two password fields and the button,
 * and bindListener wires the button. A click reads both fields, checks them locally, shows a
 * progress dialog and runs an AsyncTask that posts the method name, mobile, code and new password
 * through HttpHelper. onPostExecute dismisses the dialog on every outcome, then either opens
 * LoginActivity and finishes, or shows a message chosen by the error code.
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

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class MineResetPWD extends BaseActivity {
	
	private EditText new_pwd1, new_pwd2;
	private Button sure;
	private String phone_num,code;
	private String pwd1, pwd2;
	private Dialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.reset_password);
		// The mobile and code are kept only so they can be sent unchanged with the reset request.
		Bundle bundle = getIntent().getExtras();
		phone_num = bundle.getString("mobile");
		code = bundle.getString("code");
		
	}
	@Override
	public void populateUI() {
		super.populateUI();
		new_pwd1 = (EditText) findViewById(R.id.new_pwd);
		new_pwd2 = (EditText) findViewById(R.id.new_pwd2);
		sure = (Button) findViewById(R.id.sure);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("\u91cd\u7f6e\u5bc6\u7801");
		rl_left.setVisibility(View.VISIBLE);
		
	}
	@Override
	public void bindListener() {
		super.bindListener();
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
				public void onClick(View v) {
				// The entries are copied into fields at click time, so the background task sends
				// exactly what was validated.
				pwd1 = new_pwd1.getText().toString();
				pwd2 = new_pwd2.getText().toString();
				
				// Validation runs before the dialog is created, so a failed check leaves no dialog
				// to dismiss.
				if (validateProperties(pwd1,pwd2)) {
					mDialog = DialogFactory.creatRequestDialog(MineResetPWD.this, "\u6b63\u5728\u4fee\u6539\u5bc6\u7801...");
					mDialog.show();
					new AsyncTask<Object, Void, BaseResult>() {
						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.u.updatePwd");
							map.put("mobile", params[0]);
							map.put("code", params[1]);
							map.put("pwd", params[2]);
							return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, BaseResult.class);
						}

						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							// A null result is treated as a network failure, and any code other
							// than 1000 or 1002 is treated as a server error.
							if (result != null) {
								if (1000 == result.getError()) {
									if (mDialog != null) {
										mDialog.dismiss();
									}
									showMessage("\u64cd\u4f5c\u6210\u529f");
									// Code 1000 is the only path that leaves the screen; finish
									// drops this activity so Back does not return to it.
									startActivity(new Intent(MineResetPWD.this,LoginActivity.class));
									finish();
								}else if(1002 == result.getError()){
									if (mDialog != null) {
										mDialog.dismiss();
									}
									showMessage("\u8f93\u5165\u53c2\u6570\u4e0d\u6b63\u786e");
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
					}.execute(phone_num,code,pwd1);
				}
			}
			/** Checks that both passwords are filled in and match. */
			private boolean validateProperties(String pwd1, String pwd2) {
				// Only the first failing check shows a message: an empty first field, then an
				// empty second field, then a mismatch. For example, "abc" and "abd" pass both
				// emptiness checks, fail equals, show the mismatch message and return false.
				boolean valid = false;
				if (TextUtils.isEmpty(pwd1)) {
					showMessage(R.string.pwd_empty_msg);
				} else if (TextUtils.isEmpty(pwd2)) {
					showMessage(R.string.npwd1_empty_msg);
				} else if (!pwd1.equals(pwd2)) {
					showMessage(R.string.npwd1_npwd2_error_msg);
				} else {
					valid = true;
				}
				return valid;
			}	
		});
	}
}
