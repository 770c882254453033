/*
 * Mine tab screen. Each time the screen returns, onResume switches between the login panel and the
 * user panel, filling the name and the "帐号:" account line from the stored user. bindListener wires
 * the login button and every row through openOnClick. The user check runs at tap time rather than
 * at binding, so a login done meanwhile takes effect without rebinding.
 */
package zju.cst.nnkou.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.home.BaseActivity;

/**
 * The Mine tab: login when nobody is logged in, otherwise the user's name and account, and one
 * row for each of the user's screens.
 */
public class MyNiuKouUserActivity extends BaseActivity {

	private LinearLayout noLogin, yesLogin;
	private Button login;
	private TextView nick, account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		useLayout(R.layout.activity_mine);
	}

	@Override
	public void populateUI() {
		super.populateUI();
		noLogin = (LinearLayout) findViewById(R.id.ll_nolog);
		yesLogin = (LinearLayout) findViewById(R.id.ll_yeslog);
		login = (Button) findViewById(R.id.mine_login_nnkou);
		nick = (TextView) findViewById(R.id.mine_name);
		account = (TextView) findViewById(R.id.username);
	}

	@Override
	public void bindUI() {
		super.bindUI();
		title.setText("我的");
		// Marks this as a tab screen, so BaseActivity asks before back leaves it.
		isMainActivity = true;
	}

	@Override
	public void bindListener() {
		super.bindListener();
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(LoginActivity.class);
			}
		});
		openOnClick(R.id.row_coupon, MineCoupon.class, true);
		openOnClick(R.id.row_pocket, NiuNiuPocket.class, true);
		openOnClick(R.id.row_etickets, MineEtickets.class, true);
		openOnClick(R.id.row_gifts, MineGifts.class, true);
		openOnClick(R.id.row_nb, MineNB.class, true);
		openOnClick(R.id.row_change_nb, MineChangeNB.class, true);
		openOnClick(R.id.row_bank, BindBank.class, true);
		openOnClick(R.id.row_messages, MineMessagesActivity.class, true);
		openOnClick(R.id.row_records, MineTradingRecord.class, true);
		openOnClick(R.id.row_verify, MineVerifyYzm.class, true);
		openOnClick(R.id.row_scan, CaptureActivity.class, true);
		// The publish row is the only one that opens without a logged-in user.
		openOnClick(R.id.row_publish, MinePublishProduct.class, false);
		openOnClick(R.id.row_setting, SettingActivity.class, true);
		openOnClick(R.id.row_connect_us, MineConnectUs.class, true);
	}

	/** Login and logout happen in other screens, so the user is read again on every return. */
	@Override
	protected void onResume() {
		super.onResume();
		UserInfo user = getShareData();
		// Both panels are set every time, so a logout done elsewhere hides the user panel on
		// return.
		if (user == null) {
			noLogin.setVisibility(View.VISIBLE);
			yesLogin.setVisibility(View.GONE);
		} else {
			noLogin.setVisibility(View.GONE);
			yesLogin.setVisibility(View.VISIBLE);
			nick.setText(user.getNickname());
			account.setText("帐号:" + user.getAccount());
		}
	}

	/** A row that needs a user sends a logged-out tap to the login screen instead. */
	private void openOnClick(int rowId, final Class<?> cls, final boolean needUser) {
		// Each row id must exist in activity_mine, since the found view is used without a null
		// check.
		findViewById(rowId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (needUser && getShareData() == null) {
					showMessage("请先登录");
					startActivity(LoginActivity.class);
				} else {
					startActivity(cls);
				}
			}
		});
	}
}
