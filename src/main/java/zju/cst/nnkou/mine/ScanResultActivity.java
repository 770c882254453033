/*
 * Shows a scanned coupon's details and submits the transaction. onCreate reads yhqid, storeid,
 * userid and yhqdetail from the launching intent, hides the title bar's side areas and displays
 * the detail text. The positive button requires an amount and then starts QRUploadTask, while the
 * negative button just closes. The task posts the five values to qr.upload and maps the reply code
 * to a message and, except on a null reply, a finish.
 */
package zju.cst.nnkou.mine;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.QRResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;

public class ScanResultActivity extends BaseActivity {

    private TextView mTitleTxt;
    private RelativeLayout left_relative;
    private RelativeLayout right_relative;
    private TextView yhqDetailText;
    private EditText money;

    private Button posButton, negButton;

    private String yhqid;
    private String storeid;
    private String userid;
    private String yhqdetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scanresult);

        mTitleTxt = (TextView) findViewById(R.id.title);
        left_relative = (RelativeLayout) findViewById(R.id.left_relative);
        right_relative = (RelativeLayout) findViewById(R.id.right_relative);
        yhqDetailText = (TextView) findViewById(R.id.yhqdetail);
        posButton = (Button) findViewById(R.id.positive);
        negButton = (Button) findViewById(R.id.negative);
        money = (EditText) findViewById(R.id.money);

        left_relative.setVisibility(View.INVISIBLE);
        right_relative.setVisibility(View.INVISIBLE);
        mTitleTxt.setText("扫描结果");

        Intent intent = getIntent();
        // getExtras() must be non-null, so this screen has to be started with extras; a missing
        // key gives null for that field.
        yhqid = intent.getExtras().getString("yhqid");
        storeid = intent.getExtras().getString("storeid");
        userid = intent.getExtras().getString("userid");
        yhqdetail = intent.getExtras().getString("yhqdetail");
        yhqDetailText.setText(yhqdetail);

        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the amount text goes into the request unchanged.
                if (money.getText().toString().equals("")) {
                    showMessage("请输入交易金额");
                }
                else {
                    // Array order must match the doInBackground indexes: coupon, store, the coupon
                    // owner's userid sent as uid, amount, and the scanner's own uid sent as
                    // scannerid.
                    new QRUploadTask().execute(new String[]{yhqid, storeid, userid, money.getText().toString(), getShareData().getUid() + ""});
                }
            }
        });
        negButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    class QRUploadTask extends AsyncTask<String, Void, QRResult> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog id 1 is shown before the request and removed in onPostExecute before any
            // branch, so it closes on every path.
            showDialog(1);
        }

        @Override
        protected QRResult doInBackground(String... params) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("method", "nnkou.qr.upload");
            map.put("yhqid", params[0]);
            map.put("storeid", params[1]);
            map.put("uid", params[2]);
            map.put("money", params[3]);
            map.put("scannerid", params[4]);
            return HttpHelper.getInstance().doHttpPost("http://api.shop.example/android", map, QRResult.class);
        }

        @Override
        protected void onPostExecute(QRResult qrResult) {
            super.onPostExecute(qrResult);
            removeDialog(1);
            if (qrResult != null) {
                // 1000 and 1001 are both treated as done: the server's message is shown and
                // RESULT_OK is returned to the caller.
                if (1000 == qrResult.getError() || 1001 == qrResult.getError()) {
                    showMessage(qrResult.getErrorContent());
                    setResult(RESULT_OK);
                    finish();
                } else if (1003 == qrResult.getError()) {
                    showNoData();
                    finish();
                } else {
                    showServerError();
                    finish();
                }
            } else {
                // A null reply does not finish, so the user can press the positive button again.
                showNetworkError();
            }
        }
    }

}
