/*
 * Shows a prize activity's image and lets a logged-in user join it. onCreate reads the type and id
 * extras and at once runs GetPrizeActDetailTask, which loads the image and reveals the join
 * button. The button runs AttendPrizeActTask with type, id and uid as strings. Depending on the
 * result, the task opens a result screen and closes this one, opens phone verification, or shows
 * the server's message.
 */
package zju.cst.nnkou.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.PrizeActDetail;
import zju.cst.nnkou.bean.QRResult;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.mine.VerifyTelActivity;

public class PrizeActivity extends BaseActivity{
	private int type;
	/**
	 * These type values select a title in bindUI. Any other value leaves the title unchanged.
	 */
	private static final int SOON = 0x01;
	private static final int SHARE = 0x03;
	private ImageView img;	
	private int id;	
	private String imgURL;
	private Button in;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type=getIntent().getIntExtra("type", 0);
		// Defaults to 0 when the extra is absent. The detail request sends its string form, for
		// example "0".
		id = getIntent().getIntExtra("id", 0);
		useLayout(R.layout.inprize);
		new GetPrizeActDetailTask().execute(id+"");
		
	}
	@Override
	public void populateUI() {
		super.populateUI();
		img = (ImageView)findViewById(R.id.img);
		in = (Button)findViewById(R.id.in);		
		titleText = title;
	}
	@Override
	public void bindUI() {
		super.bindUI();
		switch(type)
		{
		case SOON:
			titleText.setText("即时抽奖");	
			break;
		case SHARE:
			titleText.setText("注册有奖");
			break;
		}		
	}
	@Override
	public void bindListener() {
		super.bindListener();
		in.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (null == getShareData()) {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
				}
				else
					new AttendPrizeActTask().execute(type+"",id+"",getShareData().getUid()+"");
			}
		});
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode)
		{
			// Only resultCode is checked, so any request that returns RESULT_OK resubmits the
			// attendance. finish() runs right after the task starts, not after its result arrives.
			case Activity.RESULT_OK:
					new AttendPrizeActTask().execute(type+"",id+"",getShareData().getUid()+"");
					finish();					
					break;				
		}		
	}
	class GetPrizeActDetailTask extends AsyncTask<String, Void, PrizeActDetail>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			// Dialog 1 is shown on the UI thread before the request and is removed first in
			// onPostExecute, whatever the outcome.
			showDialog(1);
		}
		@Override
		protected PrizeActDetail doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("method", "nnkou.qr.getPrizeActDetail");
			map.put("id", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, PrizeActDetail.class);
		}
		@Override
		protected void onPostExecute(PrizeActDetail result) {
			super.onPostExecute(result);
			removeDialog(1);
			if(result!=null)
			{
				if(1000==result.getError())
				{					
					imgURL = result.getImg();					
					ImageLoader.initialize(PrizeActivity.this);
					ImageLoader.start(imgURL, img);
					// This is the only place the join button is made visible, so it appears only
					// after a detail load with code 1000.
					in.setVisibility(Button.VISIBLE);					
				}
				else if(1003==result.getError())
				{
					showNoData();
				}
				else showServerError();				
			}
			else {				
				showNetworkError();				
			}
		}
	}	
	class AttendPrizeActTask extends AsyncTask<String, Void, QRResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			showDialog(1);
		}
		@Override
		protected QRResult doInBackground(String... params) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			map.put("method", "nnkou.qr.attendPrizeAct");
			map.put("type", params[0]);
			map.put("id", params[1]);
			map.put("uid", params[2]);
			// scanid is forwarded only when the launching intent carried one.
			if(getIntent().getStringExtra("scanid")!=null)
				map.put("scanid", getIntent().getStringExtra("scanid"));
			return HttpHelper.getInstance().doHttpPost("http://mobile-api.example/android", map, QRResult.class);
		}
		@Override
		protected void onPostExecute(QRResult result) {
			super.onPostExecute(result);
			removeDialog(1);
			if(result!=null)
			{
				// On 1000, the server's errorContent is passed as "content" to the result screen
				// and this activity closes. On 3000, VerifyTelActivity starts with request code 1,
				// and its RESULT_OK comes back through onActivityResult.
				if(1000==result.getError())
				{
					Bundle b = new Bundle();
					b.putString("content", result.getErrorContent());
					startActivity(AttendPrizeActResultActivity.class, b);					
					PrizeActivity.this.finish();
				}
				else if(3000==result.getError())
				{	
					startActivityForResult(new Intent(PrizeActivity.this, VerifyTelActivity.class), 1);
				}
				else showMessage(result.getErrorContent());				
			}
			else {				
				showNetworkError();				
			}
		}
	}
}
