/*
 * Checks the Mine tab and the login screen: a logged-out user sees the login panel and is sent to
 * login from any row, and a good login stores the user, sets the push alias and fills the tab's
 * header. Once logged in, every row of the tab must open its own screen. The login screen's checks
 * are walked through in order, from missing input to a wrong password and an unknown account, and
 * the Sina button must open the social user centre dialog.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zju.cst.nnkou.R;

/** The Mine tab and logging in. */
public class AccountLoginTest extends AccountBase {

	@Test
	public void mineTabOffersLoginThenShowsTheUserAndOpensEachScreen() {
		ActivityController<MyNiuKouUserActivity> tab = mineTab();
		MyNiuKouUserActivity mine = tab.get();
		// Before login the tab shows its logged-out panel.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_nolog).getVisibility());
		click(mine, R.id.mine_login_nnkou);
		LoginActivity login = follow(mine);
		type(login, R.id.login_user_account, "13800000001");
		type(login, R.id.login_Password, "123456");
		click(login, R.id.login_new);
		waitFor(login::isFinishing);
		toast("登录成功");
		// The push alias is set to the user's id.
		assertEquals("1", JPushInterface.getAlias());
		assertEquals("小牛", stored(login).getNickname());
		assertEquals("13800000001", stored(login).getPhone());

		// Pausing and resuming the tab makes it read the stored user again.
		tab.pause().resume();
		assertEquals(View.GONE, mine.findViewById(R.id.ll_nolog).getVisibility());
		assertEquals("小牛", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
		assertEquals("帐号:13800000001", ((TextView) mine.findViewById(R.id.username)).getText().toString());
		// Rows and screens are matched by position, so both arrays must keep the same order.
		int[] rows = {R.id.row_setting, R.id.row_coupon, R.id.row_pocket, R.id.row_bank, R.id.row_etickets,
				R.id.row_gifts, R.id.row_nb, R.id.row_change_nb, R.id.row_messages, R.id.row_records,
				R.id.row_verify, R.id.row_scan, R.id.row_connect_us, R.id.row_publish};
		Class<?>[] screens = {SettingActivity.class, MineCoupon.class, NiuNiuPocket.class, BindBank.class,
				MineEtickets.class, MineGifts.class, MineNB.class, MineChangeNB.class, MineMessagesActivity.class,
				MineTradingRecord.class, MineVerifyYzm.class, CaptureActivity.class, MineConnectUs.class,
				MinePublishProduct.class};
		for (int i = 0; i < rows.length; i++) {
			click(mine, rows[i]);
			assertOpens(mine, screens[i]);
		}
	}

	@Test
	public void aLoggedOutRowAsksForLogin() {
		MyNiuKouUserActivity mine = mineTab().get();
		click(mine, R.id.row_coupon);
		toast("请先登录");
		// The row shows the toast and opens the login screen instead of its own.
		assertOpens(mine, LoginActivity.class);
	}

	@Test
	public void loginRefusesBadInputWrongPasswordAndUnknownAccount() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_new);
		// An empty account is refused before the password is looked at.
		toast("请输入手机号或帐号");
		type(login, R.id.login_user_account, "13800000001");
		type(login, R.id.login_Password, "12345");
		click(login, R.id.login_new);
		// Five characters is too short; six to twelve are accepted.
		toast("密码长度应为6到12位");
		type(login, R.id.login_Password, "1234567");
		click(login, R.id.login_new);
		// Seven characters passes the length check but is the wrong password.
		toast("帐号或密码错误");
		type(login, R.id.login_user_account, "13899999999");
		click(login, R.id.login_new);
		toast("该帐号不存在");
		assertFalse(login.isFinishing());
		// After all refusals the screen stays open and no user is stored.
		assertNull(stored(login));
		// A user without a verified phone is stored without one.
		type(login, R.id.login_user_account, "13800000003");
		type(login, R.id.login_Password, "abcdef");
		click(login, R.id.login_new);
		waitFor(login::isFinishing);
		assertEquals("新用户", stored(login).getNickname());
		assertNull(stored(login).getPhone());
	}

	@Test
	public void sinaButtonOpensTheSocialUserCentre() {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.sina_login_image);
		assertEquals("用户中心", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
