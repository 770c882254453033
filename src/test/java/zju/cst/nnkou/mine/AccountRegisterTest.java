/*
 * Exercises registration from LoginActivity's register link. askCode opens RegisterActivity and
 * requests a code. The screen is kept in the register field so that fillIn can type the code,
 * nickname and password into the same screen and submit. The success test checks the new backend
 * user, the stored login and the push alias. The refusal test checks that a taken phone and a
 * wrong code leave the user list and the stored login untouched.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;

import org.junit.Test;

import zju.cst.nnkou.R;

/** Registering with an SMS code. */
public class AccountRegisterTest extends AccountBase {

	/**
	 * Set by askCode and read by fillIn and the tests, so askCode must run before either.
	 */
	private RegisterActivity register;

	/** Opens registering from the login screen and asks a code for the phone. */
	private LoginActivity askCode(String phone) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.register_new);
		register = follow(login);
		// The code section is hidden until a code has been requested.
		assertEquals(View.GONE, register.findViewById(R.id.ll2).getVisibility());
		type(register, R.id.loginuseraccount, phone);
		click(register, R.id.btnMa);
		return login;
	}

	private void fillIn(String code) {
		type(register, R.id.yanzhengma, code);
		type(register, R.id.register_nick, "阿牛哥");
		type(register, R.id.loginPassword, "112233");
		click(register, R.id.login_new);
	}

	@Test
	public void registersWithTheSmsCodeAndIsLoggedIn() {
		LoginActivity login = askCode("13900000088");
		waitFor(() -> register.findViewById(R.id.ll3).getVisibility() == View.VISIBLE);
		fillIn(backend.sms.get("13900000088"));
		// Registering closes RegisterActivity and hands control back to the login screen, which
		// then finishes too.
		returnTo(login, register);
		assertTrue(login.isFinishing());
		// The last entry of backend.users is the account this registration just added.
		JsonObject u = backend.users.get(backend.users.size() - 1).getAsJsonObject();
		assertEquals("13900000088", u.get("mobile").getAsString());
		assertEquals("112233", u.get("pwd").getAsString());
		assertEquals(u.get("uid").getAsInt(), stored(login).getUid());
		assertEquals("阿牛哥", stored(login).getNickname());
		// The push alias is set to the new uid as a string, the same value the backend stored.
		assertEquals(u.get("uid").getAsString(), JPushInterface.getAlias());
	}

	@Test
	public void refusesATakenPhoneAndAWrongCode() {
		askCode("13800000001");
		toast("该手机号已注册");
		// A taken phone gets no code, so the section for the code, nickname and password never
		// appears.
		assertEquals(View.GONE, register.findViewById(R.id.ll3).getVisibility());
		int users = backend.users.size();
		askCode("13900000089");
		waitFor(() -> register.findViewById(R.id.ll3).getVisibility() == View.VISIBLE);
		// Picks the fixed code that differs from the one sent, so the code is always wrong.
		fillIn(backend.sms.get("13900000089").equals("111111") ? "222222" : "111111");
		toast("验证码错误");
		assertFalse(register.isFinishing());
		// The count taken before the second request stays the same, so the wrong code added no
		// user.
		assertEquals(users, backend.users.size());
		assertNull(stored(register));
	}
}
