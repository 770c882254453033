/*
 * Lets a logged-in user exchange a card: the order id and code are checked for emptiness, then
 * posted with the stored uid on an AsyncTask while a request dialog is shown, and the reply's
 * error code picks a message and a follow-up screen. A success opens ChangeNBSuccess with the
 * returned point and total, while this screen itself stays open.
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

public class MineChangeNB extends BaseActivity {
	
	private EditText edit_dindan;
	private EditText edit_yzm;
	private Button sure;
	private Dialog mDialog;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.changenb);
	}
	
	@Override
	public void populateUI() {
		super.populateUI();
		sure = (Button)findViewById(R.id.change_sure);
		edit_dindan = (EditText)findViewById(R.id.dindan);
		edit_yzm = (EditText)findViewById(R.id.change_yzm);
	}
	
	@Override
	public void bindUI() {
		super.bindUI();
		rl_left.setVisibility(View.VISIBLE);
		title.setText("卡券换购");
		// The uid is read once here from saved login data, so requests from this screen use the
		// value present when the UI was bound.
		uid = getShareData().getUid();
	}
	
	@Override
	public void bindListener() {
		super.bindListener();
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String order = edit_dindan.getText().toString();
				String code = edit_yzm.getText().toString();
				// The && short-circuits, so an empty order shows one message and the code field is
				// not checked.
				if (validateProperties(order)&&validateProperties(code)) {
					mDialog = DialogFactory.creatRequestDialog(MineChangeNB.this, "正在换购...");
					mDialog.show();
					// Arguments come positionally from execute(uid, order, code) below, matching
					// params[0] to params[2].
					new AsyncTask<Object, Void, BaseResult>(){

						@Override
						protected BaseResult doInBackground(Object... params) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("method", "nnkou.u.cardExchange");
							map.put("uid", params[0]);
							map.put("orderId", params[1]);
							map.put("code", params[2]);
							return HttpHelper.getInstance().doHttpPost("http://api.example/android", map, BaseResult.class);
						}
						
						@Override
						protected void onPostExecute(BaseResult result) {
							super.onPostExecute(result);
							// The dialog is dismissed in both branches; for error codes other than
							// 1000, 1001 and 1002 it closes with no message shown.
							if (result!=null) {
								if (result.getError()==1000) {
									showMessage("换购成功");
									Intent intent = new Intent(MineChangeNB.this,ChangeNBSuccess.class);
									Bundle bundle = new Bundle();
									bundle.putInt("point", result.getPoint());
									bundle.putInt("total", result.getTotal());
									intent.putExtras(bundle);
									startActivity(intent);
								}else if (result.getError()==1002) {
									showMessage("输入参数不正确,请重新输入");
								}else if (result.getError()==1001) {
									// For 1001 the message text comes from the server's error
									// content rather than a fixed string.
									showMessage(result.getErrorContent());
									startActivity(new Intent(MineChangeNB.this, ChangeNBFailed.class));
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
						
					}.execute(uid,order,code);
				}
			}
		});
	}
	
	protected boolean validateProperties(String content){
		if (TextUtils.isEmpty(content)) {
			showMessage("内容不能为空");
		}else {
			return true;
		}
		return false;
	}

}
