/*
 * Lets a logged-in user rate an item and write a review, then posts the review to the server; the
 * item's id and type come from the launching intent's extras. populateUI looks up the widgets and
 * bindListener wires them. The submit handler reads the stored login data, shows dialog 1 and
 * starts SetCommentTask with id, uid, rate, content and type in that order. The task's
 * onPostExecute removes dialog 1 and closes the activity when the server answers with code 1000.
 * Nine preset phrase views can be tapped to fill the text box.
 */
package zju.cst.nnkou.coupon;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.HashMap;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.BaseResult;
import zju.cst.nnkou.home.BaseActivity;
import zju.cst.nnkou.http.HttpHelper;
import zju.cst.nnkou.mine.LoginActivity;

public class CommentActivity extends BaseActivity {
	private int type;
	private int uid;
	private int id;
	/**
	 * Defaults to 5, so a submit that never touches the rating bar sends a five-star rate; the
	 * listener overwrites it on every change.
	 */
	private float rate = (float) 5.0;
	private EditText evalute;
	private String content;
	private Button submit;
	private TextView pj1, pj2, pj3, pj4, pj5, pj6, pj7, pj8, pj9;
	private RatingBar rating;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.evaluate);
		Bundle bundle = getIntent().getExtras();
		// Without extras, id and type stay 0, and those zeros are what gets submitted.
		if (bundle != null) {
			this.id = bundle.getInt("id");
			this.type = bundle.getInt("type");
		}
	}

	@Override
	public void populateUI() {
		super.populateUI();
		pj1 = (TextView) findViewById(R.id.tv1);
		pj2 = (TextView) findViewById(R.id.tv2);
		pj3 = (TextView) findViewById(R.id.tv3);
		pj4 = (TextView) findViewById(R.id.tv4);
		pj5 = (TextView) findViewById(R.id.tv5);
		pj6 = (TextView) findViewById(R.id.tv6);
		pj7 = (TextView) findViewById(R.id.tv7);
		pj8 = (TextView) findViewById(R.id.tv8);
		pj9 = (TextView) findViewById(R.id.tv9);
		evalute = (EditText) findViewById(R.id.mycontent);
		rating = (RatingBar) findViewById(R.id.rating);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("发布评价");
		rl_left.setVisibility(View.VISIBLE);
	}

	@Override
	public void bindListener() {
		super.bindListener();
		// The callback parameter named rating shadows the RatingBar field, so inside it rating is
		// the new float value.
		rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				rate = rating;
			}
		});
		// Each preset phrase replaces the whole comment text rather than appending, so tapping one
		// after typing discards what was typed.
		pj1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj1.getText());
			}
		});
		pj2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj2.getText());
			}
		});
		pj3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj3.getText());
			}
		});
		pj4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj4.getText());
			}
		});
		pj5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj5.getText());
			}
		});
		pj6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj6.getText());
			}
		});
		pj7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj7.getText());
			}
		});
		pj8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj8.getText());
			}
		});
		pj9.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				evalute.setText(pj9.getText());
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null result means no user is logged in, so the user is sent to the login
				// screen and nothing is posted.
				if (getShareData() == null) {
					showMessage("请先登录!");
					startActivity(LoginActivity.class);
					return;
				}
				uid = getShareData().getUid();
				content = evalute.getText().toString();
				// Dialog id 1 must match the id removed in SetCommentTask.onPostExecute, or the
				// dialog stays on screen.
				showDialog(1);
				// doInBackground reads the arguments by position, 0 to 4, as id, uid, rate,
				// content and type, so this order must not change; rate is boxed to a Float here.
				new SetCommentTask()
						.execute(id, uid, rate, content, type);
			}
		});
	}

	/**
	 * Sends the review off the UI thread, then updates the screen back on it in onPostExecute.
	 */
	class SetCommentTask extends AsyncTask<Object, Void, BaseResult> {
		@Override
		protected BaseResult doInBackground(Object... params) {
			HashMap<String, Object> data = new HashMap<String, Object>();
			// The method entry selects the server action, and the remaining keys carry the review
			// fields.
			data.put("method", "nnkou.yhq.setComment");
			data.put("id", params[0]);
			data.put("uid", params[1]);
			data.put("rate", params[2]);
			data.put("content", params[3]);
			data.put("type", params[4]);
			// onPostExecute treats a null result from this call as a network problem.
			return HttpHelper.getInstance().doHttpPost("http://api.coupons.example/android",
					data, BaseResult.class);
		}

		@Override
		protected void onPostExecute(final BaseResult result) {
			super.onPostExecute(result);
			removeDialog(1);
			if (result != null) {
				// 1000 is the only success code; any other code shows a server error and keeps the
				// form open so the user can resubmit.
				if (1000 == result.getError()) {
					// 成功
					finish();
				} else {
					// 服务器发生错误
					showServerError();
				}
			} else {
				// 网络问题
				showNetworkError();
			}
		}
	}
}
