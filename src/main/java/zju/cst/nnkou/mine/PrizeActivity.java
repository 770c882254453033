/*
 * Shows one prize draw and lets the user join it. onCreate reads the draw type and id from the
 * launching intent and starts GetPrizeActDetailTask, which loads the draw's image and, on success,
 * reveals the join button. Tapping that button runs AttendPrizeActTask with the type, the id and
 * the stored uid. On success it opens AttendPrizeActResultActivity with the server's message and
 * closes this screen. Code 3000 first sends the user to VerifyTelActivity, and onActivityResult
 * retries the join when that screen returns OK. Both tasks show dialog 1 before running and remove
 * it afterwards.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.PrizeActDetail;
import zju.cst.nnkou.bean.QRResult;
import zju.cst.nnkou.cache.ImageLoader;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

/**
 * 进入抽奖的页面
 * @ClassName PrizeActivity
 * 
 */
public class PrizeActivity extends BaseActivity {
	
	private ImageView img;
	private Button in;
	private int type;	//抽奖的类型
	private int id;		//抽奖的ID
    private String imgURL;
    /**
     * Type values matched in bindUI to pick the title; any other type keeps the layout's default
     * title.
     */
    private static final int SOON = 1;
    private static final int SHARE = 3;

    /**
     * 初始化
     * @param savedInstanceState
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras default to 0 when missing.
		type = getIntent().getIntExtra("type", 0);
		id = getIntent().getIntExtra("id", 0);
		useLayout(R.layout.inprize);
		// The id is passed as a string, which doInBackground reads as params[0].
		new GetPrizeActDetailTask().execute(id+"");
	}
	@Override
	public void populateUI() {
		super.populateUI();	
		img = (ImageView) this.findViewById(R.id.img);
		in = (Button) this.findViewById(R.id.in);
	}
	@Override
	public void bindUI() {
		super.bindUI();
        switch (type) {
        case SOON:
        	title.setText("即时抽奖");
        	break;
        case SHARE:
        	title.setText("注册有奖");
        	break;
        default:
        	break;
        }
	}
	@Override
	public void bindListener() {
		super.bindListener();
		in.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// All three values are sent as strings in the order type, id, uid, and
				// doInBackground reads them by position.
				new AttendPrizeActTask().execute(type+"",id+"",getShareData().getUid()+"");
			}
			
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked. Any child activity returning RESULT_OK retries the join
        // with the same parameters and then closes this screen.
        switch (resultCode) {
        case RESULT_OK:
            new AttendPrizeActTask().execute(type+"",id+"",getShareData().getUid()+"");
            finish();
            break;
        default:
            break;
        }
    }

	/**
	 * 进行抽奖
	 * @ClassName AttendPrizeActTask
	 * 
	 */
	class AttendPrizeActTask extends AsyncTask<String, Void, QRResult>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}

		@Override
		protected QRResult doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.qr.attendPrizeAct");
			map.put("type", params[0]);
			map.put("id", params[1]);
			map.put("uid", params[2]);
            // A scanid extra on the launching intent is forwarded only when it is present.
            if (getIntent().getStringExtra("scanid") != null) {
                map.put("scanid", getIntent().getStringExtra("scanid"));
            }
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map,QRResult.class);
		}
		
		@Override
		protected void onPostExecute(QRResult result) {
			super.onPostExecute(result);

			removeDialog(1);
			if (result != null) {
				if (1000 == result.getError()) {
					
					Bundle bundle = new Bundle();
					bundle.putString("content", result.getErrorContent());
					startActivity(AttendPrizeActResultActivity.class,bundle);
			        finish();
				} else if (3000 == result.getError()) {		//没有手机号
					// Request code 1; the answer comes back through onActivityResult.
					startActivityForResult(new Intent(PrizeActivity.this,
		                    VerifyTelActivity.class), 1);
				} else {
					showMessage(result.getErrorContent());
				}
			} else {
				showNetworkError();
			}
		}
		
	}
	
	/**
	 * 获得抽奖的详情
	 * @ClassName GetPrizeActDetailTask
	 * 
	 */
	class GetPrizeActDetailTask extends AsyncTask<String, Void, PrizeActDetail>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(1);
		}
		
		@Override
		protected PrizeActDetail doInBackground(String... params) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("method", "nnkou.qr.getPrizeActDetail");
			map.put("id", params[0]);
			return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map,PrizeActDetail.class);
		}
		
		@Override
		protected void onPostExecute(PrizeActDetail result) {
			super.onPostExecute(result);
			removeDialog(1);
			if (result != null) {
				if (1000 == result.getError()) {
					imgURL = result.getImg();
                    // The loader is initialized with this activity before the image is loaded into
                    // img.
                    ImageLoader.initialize(PrizeActivity.this);
                    ImageLoader.start(imgURL, img);
                    in.setVisibility(View.VISIBLE);
				} else if (1003 == result.getError()) {
					// 1003 shows the no-data message; any other code besides 1000 is treated as a
					// server error.
					showNoData();
				} else {
					showServerError();
				}
			} else {
				showNetworkError();
			}
		}
		
	}


}
