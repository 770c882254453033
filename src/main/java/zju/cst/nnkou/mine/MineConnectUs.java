/*
 * Sends a user's feedback text and optional contact detail, together with the saved uid, on an
 * AsyncTask behind a request dialog, and shows a message for the returned error code. A second
 * button opens the phone dialer.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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

public class MineConnectUs extends BaseActivity {

	private EditText edit_info;
	private EditText edit_user;
	private Button commit;
	private Dialog mDialog;
	private Button call;
	private int uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.connect_us);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		edit_info = (EditText)findViewById(R.id.suggestion);
		edit_user = (EditText)findViewById(R.id.edt_contact);
		commit = (Button)findViewById(R.id.suggestion_btn);
		call = (Button)findViewById(R.id.call);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("联系我们");
		rl_left.setVisibility(View.VISIBLE);
		// Taken from saved login data once, when the UI is bound.
		uid = getShareData().getUid();
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String suggestion = edit_info.getText().toString();
				final String userinfo = edit_user.getText().toString();
				// Only the feedback text is required; an empty contact is still sent, as an empty
				// string.
				if (validateProperties(suggestion)) {
					mDialog = DialogFactory.creatRequestDialog(MineConnectUs.this, "正在提交留言...");
					mDialog.show();
					// The three execute arguments map in order to uid, content and contact.
					new AsyncTask<Object, Void, BaseResult>() {

						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.u.suggestion");
							map.put("uid", params[0]);
							map.put("content", params[1]);
							map.put("contact", params[2]);
							return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, BaseResult.class);
						}
						
						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							// Whatever the outcome the dialog is dismissed; codes other than 1000,
							// 1002 and 1003 get no message, and the typed text stays in the fields
							// after success.
							if (result!=null) {
								if (result.getError()==1000) {
									showMessage("留言提交成功");
								}else if (result.getError()==1002) {
									showMessage("输入参数不正确,请重新输入");
								}else if (result.getError()==1003) {
									showMessage("无数据返回");
								}
								if (mDialog!=null) {
									mDialog.dismiss();
								}
							}else {
								showNetworkError();
								if (mDialog!=null) {
									mDialog.dismiss();
								}
							}
						}
						
					}.execute(uid,suggestion,userinfo);
				}
			}
		});
		call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:4000000000");
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call, so no call permission is involved.
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				startActivity(intent);
			}
		});
	}
	
	protected boolean validateProperties(String content){
		if (TextUtils.isEmpty(content)) {
			// Shows the feedback-specific message, unlike the same-named check in the exchange
			// screen.
			showMessage("留言不能为空");
		}else {
			return true;
		}
		return false;
	}
}
