/*
 * Tests VerifyTelActivity started without extras for logged-in user 3. The screen fills in the
 * account's phone. A code request hides the send button, shows the code section and starts a
 * 60-second resend countdown. Submitting the right code finishes the screen with RESULT_OK after
 * saving the phone both locally and in the backend. The second test checks a taken phone, a send
 * without a reply and a wrong code.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import zju.cst.nnkou.R;

/**
 * Verifying the phone, where the prize and gift card screens send a user
 * without a verified phone (they start the screen with no extras).
 */
public class AccountVerifyTelTest extends AccountBase {

	@Test
	public void verifiesThePhoneWithAnSmsCodeAfterA60sResendCountdown() throws Exception {
		login(3);
		VerifyTelActivity verify = launch(VerifyTelActivity.class);
		EditText tel = (EditText) verify.findViewById(R.id.tel_edt);
		// The phone field is filled only after the screen has loaded user 3's data, so the test
		// waits before overwriting it.
		waitFor(() -> tel.getText().toString().equals("13800000003"));
		type(verify, R.id.tel_edt, "13900000066");
		verify.findViewById(R.id.code_btn).performClick();
		ShadowSystemClock.advanceBy(Duration.ofMillis(5)); // the first tick comes a moment later
		waitFor(() -> verify.findViewById(R.id.verify_layout).getVisibility() == View.VISIBLE);
		toast("验证码已发送，请注意查收");
		assertEquals(View.GONE, verify.findViewById(R.id.code_btn).getVisibility());
		Button resend = (Button) verify.findViewById(R.id.recode_btn);
		// The countdown runs in whole seconds, traced through the assertions. Just after the first
		// tick the label reads 59. Thirty seconds later it reads 29. After 60 seconds in all, the
		// count is gone and the button is enabled again.
		assertEquals("重发验证码(59')", resend.getText().toString());
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重发验证码(29')", resend.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("重发验证码", resend.getText().toString());
		assertTrue(resend.isEnabled());

		type(verify, R.id.code_edt, backend.sms.get("13900000066"));
		click(verify, R.id.register_btn);
		waitFor(verify::isFinishing);
		// The screen is started for a result by the prize and gift card screens, so RESULT_OK is
		// what tells them the phone is now verified.
		assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
		assertEquals("13900000066", stored(verify).getPhone());
		assertEquals("13900000066", backend.user(3).get("mobile").getAsString());
	}

	@Test
	public void refusesATakenPhoneAndAWrongCode() throws Exception {
		login(3);
		VerifyTelActivity verify = launch(VerifyTelActivity.class);
		type(verify, R.id.tel_edt, "13800000001");
		click(verify, R.id.code_btn);
		toast("手机号已存在!");
		type(verify, R.id.tel_edt, "13900000067");
		// a send that gets no reply keeps the button to ask again
		answering("nnkou.u.sendMblMsg", NO_JSON, NETWORK_ERROR, () -> click(verify, R.id.code_btn));
		// The send button is still visible, so the second click on it below issues a fresh
		// request.
		assertEquals(View.VISIBLE, verify.findViewById(R.id.code_btn).getVisibility());
		click(verify, R.id.code_btn);
		waitFor(() -> verify.findViewById(R.id.verify_layout).getVisibility() == View.VISIBLE);
		// Types whichever fixed code differs from the one sent, so the code is always wrong.
		type(verify, R.id.code_edt, backend.sms.get("13900000067").equals("111111") ? "222222" : "111111");
		click(verify, R.id.register_btn);
		toast("验证码有误!");
		assertFalse(verify.isFinishing());
		// User 3's mobile stays JSON null because no verification went through.
		assertTrue(backend.user(3).get("mobile").isJsonNull());
	}
}
