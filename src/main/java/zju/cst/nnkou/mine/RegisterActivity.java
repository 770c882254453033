/*
 * Registers a new account from a phone number, a nickname, a password and an SMS code. Typing a
 * phone number that passes isphonenum reveals the code row. The code button opens a loading
 * dialog, held in mDialog, and runs GetVerifyCodeTask, whose result shows either the tips row or
 * an error. The register button copies all four inputs into fields, checks each one with
 * validateProperties and then runs RegisterTask. On success that task stores the account, sets the
 * push alias to the uid, hides the keyboard and finishes with a result for the caller. Both tasks
 * dismiss mDialog in every branch.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class RegisterActivity extends BaseActivity {
	private LinearLayout ll_tips;
	private EditText edit_nick, edit_pwd, edit_phone, edit_yzm;
	private RelativeLayout rl_verify;
	private Button bnt_register, bnt_yzm;
	private View mFooterView;
	private TextView mNodata;
	private String pwd, phone_num, nick, code;
	private Dialog mDialog;
	/**
	 * Sent to the server as from_client and also saved with the account.
	 */
	private int login_type = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_register);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		edit_nick = (EditText) findViewById(R.id.register_nick);
		edit_pwd = (EditText) findViewById(R.id.loginPassword);
		edit_phone = (EditText) findViewById(R.id.loginuseraccount);
		rl_verify = (RelativeLayout) findViewById(R.id.ll2);
		ll_tips = (LinearLayout) findViewById(R.id.ll3);
		edit_yzm = (EditText) findViewById(R.id.yanzhengma);
		bnt_yzm = (Button) findViewById(R.id.btnMa);
		bnt_register = (Button) findViewById(R.id.login_new);

	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("注册");
		rl_left.setVisibility(View.VISIBLE);
		img_left.setBackgroundResource(R.drawable.btn_back);
		mFooterView = LayoutInflater.from(this).inflate(
				R.layout.book_footerview, null);
		mNodata = (TextView) findViewById(R.id.tg_no_data);

	}

	@Override
	public void bindListener() {
		super.bindListener();
		bnt_yzm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A local copy, so the phone_num field keeps the value from the last register tap.
				String phone_num = edit_phone.getText().toString();
				mDialog = DialogFactory.creatRequestDialog(
						RegisterActivity.this, "正在加载...");
				mDialog.show();
				new GetVerifyCodeTask().execute(phone_num);
			}

		});
		bnt_register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phone_num = edit_phone.getText().toString();
				pwd = edit_pwd.getText().toString();
				nick = edit_nick.getText().toString();
				code = edit_yzm.getText().toString();
				/**
				 * 参数合法性 验证
				 */
				if (validateProperties(phone_num) && validateProperties(code) && validateProperties(pwd) && validateProperties(nick)) {
					// Reached only when all four values pass validateProperties, checked in the
					// order phone, code, password, nickname. The && chain stops at the first
					// failure, so only that field's message appears.
					new RegisterTask().execute(phone_num, nick, pwd, code,
							login_type);
				}

			}

		});

		edit_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reveals the code row once the text is non-empty, starts with a digit and has at
				// least three characters; for example, "13" keeps the row hidden and "138" shows
				// it.
				if (isphonenum(edit_phone.getText().toString())) {
					rl_verify.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	// 验证手机号码
	class GetVerifyCodeTask extends AsyncTask<Object, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.regCode");
			map.put("account", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map,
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
					// ll_tips is shown only after the server answers 1000 to the code request.
					ll_tips.setVisibility(View.VISIBLE);
					showMessage("请接收手机验证码");
				} else if (1001 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					showMessage(result.getErrorContent());

				} else if (1002 == result.getError()) {
					/* 请求参数有误 */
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
				/* 网络错误 */
				showNetworkError();
			}
		}
	}

	/*
	 * 注册
	 */
	class RegisterTask extends AsyncTask<Object, Void, BaseResult> {

		@Override
		protected BaseResult doInBackground(Object... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.register");
			map.put("account", params[0]);
			map.put("nickname", params[1]);
			map.put("pwd1", params[2]);
			// The single password is sent as both pwd1 and pwd2, so the two values sent are always
			// equal.
			map.put("pwd2", params[2]);
			map.put("code", params[3]);
			map.put("from_client", params[4]);

			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map,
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
					// Stores the account from the form fields plus the uid and rights returned by
					// the server; the phone number is passed as both the first and the fourth
					// argument.
					saveShareData(phone_num, true, result.getUid(), phone_num,
							pwd, nick, login_type, result.getRights());
					//极光推送设置别名
					if (getShareData() != null) {
						// getShareData is read back after saving, so the alias is the uid just
						// stored, converted to a string.
						JPushInterface.setAliasAndTags(RegisterActivity.this, getShareData().getUid()+"", null);
					}

					// The later setResult call replaces this one, so the caller receives code 1
					// together with this activity's launching intent.
					RegisterActivity.this.setResult(RESULT_OK);
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden using the window token of the currently focused view,
					// before the activity finishes.
					imm.hideSoftInputFromWindow(RegisterActivity.this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// 关闭声明周期
					setResult(1, getIntent());
					finish();

					showMessage("注册成功");

				} else if (1001 == result.getError()) {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					showMessage(result.getErrorContent());
				} else if (1002 == result.getError()) {
					/* 请求参数有误 */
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
				/* 网络错误 */
				showNetworkError();
			}
		}
	}

	/**
	 * Returns true only for a non-empty value of at least three characters: "" shows the empty
	 * message, "ab" shows the format message, and "abc" passes. Every field, including the
	 * password and the nickname, uses this same rule.
	 */
	protected boolean validateProperties(String name) {
		boolean valid = false;
		if (TextUtils.isEmpty(name)) {
			showMessage("内容不能为空");
		} else if (name.length() < 3) {
			showMessage("输入内容格式不对");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Checks only the first character and the length, so "1ab" passes while "a123" fails. No
	 * message is shown either way.
	 */
	protected boolean isphonenum(String name) {

		boolean valid = false;

		if (TextUtils.isEmpty(name)) {
		} else if (Character.isDigit(name.charAt(0)) == false
				|| name.length() < 3) {
			;
		} else {
			valid = true;
		}
		return valid;
	}
}
