/*
 * Base activity for the app's screens. Subclasses call useLayout from onCreate, which finds the
 * title bar views into protected fields and then runs the three empty hooks, so overrides can rely
 * on those fields being set. The logged-in user is stored as one JSON string under "user" in
 * private preferences; getShareData reads it and saveShareData merges into it. Dialog id 1 is the
 * loading dialog that subclass tasks show and remove around each request. isMainActivity turns
 * back into an exit confirmation.
 */
package zju.cst.nnkou.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;

import zju.cst.nnkou.R;
import zju.cst.nnkou.bean.UserInfo;
import zju.cst.nnkou.widget.DialogFactory;

/**
 * Base of the app's screens: the shared title bar, the populateUI/bindUI/bindListener hooks run
 * by useLayout, the logged-in user kept in the preferences named after the package, messages and
 * the loading dialog shown with showDialog(1).
 */
public class BaseActivity extends Activity {

	protected TextView title;
	protected View rl_left, rl_right;
	protected ImageView img_left;
	protected TextView img_right;
	/** A tab screen: back asks before leaving the app. */
	protected boolean isMainActivity = false;

	/**
	 * Sets the layout, finds the title bar, wires its left button to finish, then runs
	 * populateUI, bindUI and bindListener in that order.
	 */
	public void useLayout(int layoutResID) {
		setContentView(layoutResID);
		title = (TextView) findViewById(R.id.title);
		rl_left = findViewById(R.id.left_relative);
		rl_right = findViewById(R.id.right_relative);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (TextView) findViewById(R.id.img_right);
		// The left area may be missing from a layout; when present, tapping it closes the screen.
		if (rl_left != null) {
			rl_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		populateUI();
		bindUI();
		bindListener();
	}

	public void populateUI() {
	}

	public void bindUI() {
	}

	public void bindListener() {
	}

	private SharedPreferences userPreferences() {
		return getSharedPreferences(getPackageName(), MODE_PRIVATE);
	}

	/** The logged-in user, or null when nobody is logged in. */
	public UserInfo getShareData() {
		try {
			return UserInfo.fromJSON(userPreferences().getString("user", null));
		} catch (JSONException e) {
			return null;
		}
	}

	/** Stores the logged-in user; a null argument keeps the value already stored. */
	public void saveShareData(String account, Boolean isRemember, Integer uid, String phone,
			String pwd, String nickname, Integer loginType, Integer rights) {
		// Merges into the stored user: a call giving only a nickname keeps the stored account, uid
		// and password and replaces just the nickname. With nothing stored, a new UserInfo is
		// filled instead.
		UserInfo user = getShareData();
		if (user == null) {
			user = new UserInfo();
		}
		if (account != null) user.setAccount(account);
		if (isRemember != null) user.setRemember(isRemember);
		if (uid != null) user.setUid(uid);
		if (phone != null) user.setPhone(phone);
		if (pwd != null) user.setPwd(pwd);
		if (nickname != null) user.setNickname(nickname);
		if (loginType != null) user.setLogin_type(loginType);
		if (rights != null) user.setRights(rights);
		try {
			// commit writes synchronously, so the next getShareData sees the new values; a JSON
			// failure leaves the stored value unchanged.
			userPreferences().edit().putString("user", user.toJSON()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showMessage(int resId) {
		showMessage(getString(resId));
	}

	public void showNetworkError() {
		showMessage(R.string.network_error_msg);
	}

	public void showServerError() {
		showMessage(R.string.server_error_msg);
	}

	public void showNoData() {
		showMessage(R.string.no_data_msg);
	}

	public AlertDialog newYesNoDialog(int titleId, int messageId,
			DialogInterface.OnClickListener listener) {
		// Both buttons share one listener, which tells them apart by its which argument.
		return new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId)
				.setPositiveButton(R.string.sure, listener)
				.setNegativeButton(R.string.cancle, listener).create();
	}

	public void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void startActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Built on the first showDialog(1); removeDialog(1) in the tasks drops it, so the next
		// request builds a fresh one.
		if (id == 1) {
			return DialogFactory.creatRequestDialog(this, getString(R.string.loading));
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isMainActivity && keyCode == KeyEvent.KEYCODE_BACK) {
			newYesNoDialog(R.string.warmtip, R.string.backtip, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == DialogInterface.BUTTON_POSITIVE) {
						(getParent() != null ? getParent() : BaseActivity.this).finish();
					}
				}
			}).show();
			// Consuming the key stops the default back handling from finishing the screen before
			// the user answers.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
