/*
 * Walks the forgotten-password flow from LoginActivity through ForgetPwd to MineResetPWD and back
 * to login. askCode requests an SMS code for a phone. verified goes further: it reads the code the
 * test backend recorded in backend.sms, submits it and follows to the reset screen. One test
 * resets the password and logs in with it. The other runs through every refusal in order and then
 * checks that user 1's stored password never changed.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;

import zju.cst.nnkou.R;

/** The forgotten password, reset with an SMS code to the verified phone. */
public class AccountPasswordTest extends AccountBase {

	/** From the login screen, asks a code for the phone on the forgotten-password screen. */
	private ForgetPwd askCode(String phone) {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.forget_pwd);
		ForgetPwd forget = follow(login);
		type(forget, R.id.phone_num, phone);
		click(forget, R.id.get_code_btn);
		return forget;
	}

	private MineResetPWD verified(String phone) {
		ForgetPwd forget = askCode(phone);
		// The code field section ll2 is shown only once the code request has been answered, so
		// backend.sms is read after it appears and not before.
		waitFor(() -> forget.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
		type(forget, R.id.code_et, backend.sms.get(phone));
		click(forget, R.id.btn_submit);
		// A correct code finishes ForgetPwd; the MineResetPWD it started is what follow returns.
		waitFor(forget::isFinishing);
		return follow(forget);
	}

	@Test
	public void resetsThePasswordWithTheSmsCodeAndLogsInWithIt() {
		MineResetPWD reset = verified("13800000002");
		type(reset, R.id.new_pwd, "778899");
		type(reset, R.id.new_pwd2, "778899");
		click(reset, R.id.sure);
		waitFor(reset::isFinishing);
		LoginActivity login = follow(reset);
		type(login, R.id.login_user_account, "13800000002");
		type(login, R.id.login_Password, "778899");
		click(login, R.id.login_new);
		waitFor(login::isFinishing);
		// The stored user having uid 2, the account of this phone, proves the login succeeded with
		// the new password.
		assertEquals(2, stored(login).getUid());
	}

	@Test
	public void refusesAnUnverifiedPhoneAWrongCodeAndMismatchedPasswords() throws Exception {
		askCode("13800000003");
		toast("该手机号没有验证");
		ForgetPwd forget = askCode("13800000001");
		waitFor(() -> forget.findViewById(R.id.ll2).getVisibility() == View.VISIBLE);
		// Types whichever of the two fixed codes differs from the one sent. For example, if the
		// SMS was 111111 it types 222222, so the code is wrong whatever the backend generated.
		type(forget, R.id.code_et, backend.sms.get("13800000001").equals("111111") ? "222222" : "111111");
		click(forget, R.id.btn_submit);
		toast("请求有误");
		// an unexpected answer to the code check, then to the reset, says so
		answering("nnkou.u.verifyCode", ODD_CODE, SERVER_ERROR, () -> click(forget, R.id.btn_submit));
		// After the odd answer to the code check the screen stays open, so the flow can be retried
		// with the same ForgetPwd.
		assertFalse(forget.isFinishing());
		MineResetPWD reset = verified("13800000001");
		type(reset, R.id.new_pwd, "778899");
		// The two new passwords differ in their last two digits, which must raise the mismatch
		// toast before any request.
		type(reset, R.id.new_pwd2, "778800");
		click(reset, R.id.sure);
		toast("两次输入的新密码不一致");
		type(reset, R.id.new_pwd2, "778899");
		answering("nnkou.u.updatePwd", ODD_CODE, SERVER_ERROR, () -> click(reset, R.id.sure));
		assertFalse(reset.isFinishing());
		// Every reset attempt in this test failed, so user 1 still has the seeded password.
		assertEquals("123456", backend.user(1).get("pwd").getAsString());
	}
}
