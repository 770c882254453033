/*
 * Takes a verification code and looks up its details. A click on sure checks that the field is not
 * empty, shows a progress dialog and runs GetDetailTask with the user's uid and the code. On code
 * 1000 the task opens VerifyYzm with the returned details plus the entered code; otherwise it
 * shows a message. The verifycode field carries the entered code from the click to onPostExecute.
 * onResume clears the entry field each time the screen returns.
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
import zju.cst.nnkou.bean.VerifyDetail;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

public class MineVerifyYzm extends BaseActivity{
	private EditText verify_edit;
	private Button sure,cancel;
	private String verifycode;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_verify_yzm);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		verify_edit = (EditText) findViewById(R.id.yzm);
		sure = (Button) findViewById(R.id.sure);
		cancel = (Button) findViewById(R.id.cancel);
	}
	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("\u9a8c\u8bc1\u7801\u9a8c\u8bc1");
		rl_left.setVisibility(View.VISIBLE);
	}
	@Override
	public void bindListener() {
		super.bindListener();
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
				public void onClick(View v) {
				 // Kept in a field because onPostExecute reads it for the bundle passed to
				 // VerifyYzm.
				 verifycode = verify_edit.getText().toString();
					if (validateProperties(verifycode)) {
						mDialog = DialogFactory.creatRequestDialog(MineVerifyYzm.this, "\u6b63\u5728\u9a8c\u8bc1...");
						mDialog.show();
						// The uid and code are sent in this order and are read back as params[0]
						// and params[1].
						new GetDetailTask().execute(getShareData().getUid(),verifycode);
						
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
				public void onClick(View v) {
				finish();
		}
		});
	}
	
	/** Checks that a code was entered. */
	protected boolean validateProperties(String code) {
		boolean valid = false;
		if (TextUtils.isEmpty(code)) {
			showMessage("\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
		valid = true;
		}
		return valid;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing here means that coming back from VerifyYzm shows an empty field, not the code
		// already used.
		verify_edit.setText("");
	}
	
	/** Looks up the ticket details for the entered code. */
	class GetDetailTask extends
			AsyncTask<Object, Void, VerifyDetail>{
		@Override
		protected VerifyDetail doInBackground(Object... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.u.detailByCode");
			map.put("uid", params[0]);
			map.put("code", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, VerifyDetail.class);
		}

		@Override
		protected void onPostExecute(VerifyDetail result) {
		super.onPostExecute(result);
			if (result != null) {
				if (1000 == result.getError()) {
					// The store title, ticket title, price, money and num come from the reply;
					// code is the locally entered value, not one from the server.
					Intent intent = new Intent(MineVerifyYzm.this,VerifyYzm.class);
					Bundle bundle = new Bundle();
					bundle.putString("storeTitle", result.getStoreTitle());
					bundle.putString("eticketTitle", result.getEticketTitle());
					bundle.putString("price", result.getPrice());
					bundle.putString("money", result.getMoney());
					bundle.putInt("num", result.getNum());
					bundle.putString("code", verifycode);
					intent.putExtras(bundle);
					startActivity(intent);
					showMessage("\u64cd\u4f5c\u6210\u529f");
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}else if (result.getError() == 1001) {
					// For 1001 the message text comes from the server's error content.
					showMessage(result.getErrorContent());
					if (mDialog != null) {
						mDialog.dismiss();
					}
				}else if (result.getError() == 1002) {
					showMessage("\u53c2\u6570\u4e0d\u6b63\u786e");
				}
				// Runs for every non-null result, so the dialog is also closed for 1002 and for
				// unlisted codes, which show no message.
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
	}
}
