/*
 * Tests the settings screen reached from the Mine tab of a logged-in user. The setting helper logs
 * a user in, opens the tab, taps its settings row and returns the started SettingActivity. It
 * keeps the tab's controller so the logout test can cycle it afterwards. Each test follows a
 * sub-screen (nickname, password, phone) with follow and comes back with returnTo. It then checks
 * the screen, the backend record and the stored user.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import zju.cst.nnkou.R;

/** The settings, reached from the Mine tab of a logged-in user. */
public class AccountSettingTest extends AccountBase {

	/**
	 * Kept from setting so that logoutClearsTheUserAndThePushAlias can pause and resume the same
	 * tab and see its logged-out layout.
	 */
	private ActivityController<MyNiuKouUserActivity> tab;

	private SettingActivity setting(int uid) throws Exception {
		login(uid);
		tab = mineTab();
		click(tab.get(), R.id.row_setting);
		return follow(tab.get());
	}

	/**
	 * Reads a TextView's text by id; the caller must pass the id of a TextView or the cast fails.
	 */
	private static String text(SettingActivity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUserAndRenamesItButNotToATakenNickname() throws Exception {
		SettingActivity setting = setting(1);
		// The account label prefixes user 1's phone; the plain phone is shown separately.
		assertEquals("帐号:13800000001", text(setting, R.id.myaccount));
		assertEquals("小牛", text(setting, R.id.setting_my_nick));
		assertEquals("13800000001", text(setting, R.id.setting_my_phone));
		click(setting, R.id.reset_nick_layout);
		ResetNickActivity nick = follow(setting);
		type(nick, R.id.nickname_et, "商户老王");
		click(nick, R.id.nickname_but);
		// A taken nickname leaves the setting screen unchanged. Tapping the row again starts a
		// fresh ResetNickActivity for the next try.
		toast("该昵称已经存在");
		click(setting, R.id.reset_nick_layout);
		nick = follow(setting);
		type(nick, R.id.nickname_et, "大牛");
		click(nick, R.id.nickname_but);
		returnTo(setting, nick);
		toast("修改昵称成功");
		assertEquals("大牛", text(setting, R.id.setting_my_nick));
		assertEquals("大牛", backend.user(1).get("nickname").getAsString());
	}

	@Test
	public void changesThePasswordGivenTheOldOne() throws Exception {
		SettingActivity setting = setting(1);
		click(setting, R.id.reset_pwd_layout);
		ResetPwdActivity pwd = follow(setting);
		// Two checks are passed in turn. A mismatch between the new passwords is reported first,
		// while the old password is still wrong. Fixing it then reveals the wrong-old-password
		// toast.
		type(pwd, R.id.pwd_et1, "000000");
		type(pwd, R.id.pwd_et2, "24680");
		type(pwd, R.id.pwd_et3, "24681");
		click(pwd, R.id.pwd_but);
		toast("两次输入的新密码不一致");
		type(pwd, R.id.pwd_et3, "24680");
		click(pwd, R.id.pwd_but);
		toast("原密码错误");
		type(pwd, R.id.pwd_et1, "123456");
		// The first valid submit meets a server error and keeps the screen open; the next submit
		// goes through normally.
		answering("nnkou.u.updatePwd", ODD_CODE, SERVER_ERROR, () -> click(pwd, R.id.pwd_but));
		click(pwd, R.id.pwd_but);
		returnTo(setting, pwd);
		toast("密码修改成功!");
		assertEquals("24680", backend.user(1).get("pwd").getAsString());
		// The password is changed both in the backend record and in the locally stored user.
		assertEquals("24680", stored(setting).getPwd());
	}

	@Test
	public void bindsANewPhoneWithAnSmsCodeButNotATakenOne() throws Exception {
		SettingActivity setting = setting(3);
		// User 3 has no phone, so the phone field is empty.
		assertEquals("", text(setting, R.id.setting_my_phone));
		click(setting, R.id.reset_phone_layout);
		ResetPhoneActivity phone = follow(setting);
		click(phone, R.id.btn_bind_new);
		type(phone, R.id.new_phone, "13800000001");
		click(phone, R.id.get_auth_code);
		// A phone already held by user 1 is refused before any code is sent.
		toast("认证手机号已经存在");
		type(phone, R.id.new_phone, "13900000077");
		click(phone, R.id.get_auth_code);
		waitFor(() -> phone.findViewById(R.id.code).getVisibility() == View.VISIBLE);
		type(phone, R.id.tv_auth_code, backend.sms.get("13900000077"));
		// The confirm meets an odd answer once, and the code typed stays in the field for the
		// successful retry.
		answering("nnkou.u.verifyMbl", ODD_CODE, SERVER_ERROR, () -> click(phone, R.id.tv_confirm));
		click(phone, R.id.tv_confirm);
		returnTo(setting, phone);
		assertEquals("13900000077", text(setting, R.id.setting_my_phone));
		assertEquals("13900000077", backend.user(3).get("mobile").getAsString());
	}

	@Test
	public void logoutClearsTheUserAndThePushAlias() throws Exception {
		SettingActivity setting = setting(1);
		click(setting, R.id.logout_bnt);
		// Logout asks for confirmation; only the dialog's positive button logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(setting::isFinishing);
		assertNull(stored(setting));
		// After logout the push alias is the fixed guest value instead of a uid.
		assertEquals("yk000", JPushInterface.getAlias());
		// Pausing and resuming the tab makes it rebuild its layout for the now logged-out state.
		tab.pause().resume();
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.ll_nolog).getVisibility());
		assertFalse(tab.get().findViewById(R.id.ll_yeslog).isShown());
	}
}
