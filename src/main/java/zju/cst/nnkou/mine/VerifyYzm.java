/*
 * Confirmation screen for using a code: it shows the store, ticket, quantity, price and total
 * passed in the intent extras, and on confirm it posts the "code" extra with the user's uid to the
 * server's useCode method. The uid is read in populateUI and the extras in bindUI, so both are set
 * before the bindListener click handler can run. The request runs in UseEticketTask while a
 * request dialog is shown, and the result either closes the activity or shows a message.
 */
package zju.cst.nnkou.mine;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.widget.DialogFactory;

/**
 * 验证码使用确认
 */
public class VerifyYzm extends BaseActivity {
	private Bundle bundle;
	private TextView name,detail,num,price,total;
	private Button sure;
	private int uid;
	private Dialog mDialog;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.verify_code_success);
	}
    @Override
    public void populateUI() {
	    super.populateUI();
	    name = (TextView)findViewById(R.id.name);
	    detail = (TextView)findViewById(R.id.detail);
	    num = (TextView)findViewById(R.id.count_num);
	    price = (TextView)findViewById(R.id.price_num);
	    total = (TextView)findViewById(R.id.total_num);
	    sure = (Button)findViewById(R.id.sure);
	    // Captured once during setup, so later changes to the shared data are not seen by this
	    // screen.
	    uid = getShareData().getUid();
    }
    @Override
    public void bindUI() {
        super.bindUI();
        title.setText("验证码验证");
        rl_left.setVisibility(View.VISIBLE);
        bundle = this.getIntent().getExtras();
        name.setText(bundle.getString("storeTitle"));
        detail.setText(bundle.getString("eticketTitle"));
        // "num" is read as an int and the other fields as strings; Bundle.getInt returns 0 when
        // the key is missing.
        num.setText(bundle.getInt("num")+"");
        price.setText(bundle.getString("price"));
        total.setText(bundle.getString("money"));
        
    }
    @Override
    public void bindListener() {
        super.bindListener();
        sure.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// A new dialog is created on every click and stored in mDialog, so only the most
            	// recent one is dismissed when a result arrives.
            	mDialog = DialogFactory.creatRequestDialog(VerifyYzm.this, "正在提交...");
        		mDialog.show();
                new UseEticketTask().execute(uid,bundle.getString("code"));
            }
        });
    }
    class UseEticketTask extends AsyncTask<Object, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> p = new HashMap<String,Object>();
			p.put("method", "nnkou.u.useCode");
			p.put("uid", params[0]);
			p.put("code", params[1]);
			return HttpHelper.getInstance().doHttpPost("http://mapiv2.example/android", p,BaseResult.class);
		}
		/**
		 * 1000 shows success and finishes the activity, 1002 and 1001 show a message (1001 uses
		 * the server's error text), and other codes show nothing; the dialog is dismissed in every
		 * case, including a null result.
		 */
		protected void onPostExecute(BaseResult result) {
			super.onPostExecute(result);
			if (result != null) {
				
				if(result.getError()==1000){
					showMessage("使用成功");
					VerifyYzm.this.finish();
				}else if(result.getError()==1002){
					showMessage("参数不正确");
				}else if(result.getError()==1001){
					showMessage(result.getErrorContent());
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
	}
    
}
