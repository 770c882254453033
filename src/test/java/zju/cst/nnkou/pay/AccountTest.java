/*
 * Tests the payment module's account screens against the ums fake server. The screens covered are
 * registration, login and the remembered login, password reset and change, the account centre with
 * box unbinding, paged payment history, bound cards, a refused card list and changing the phone.
 * Each test reaches the module's MainActivity through payHome for a new order, then moves between
 * screens with click and next. Before a test reads an SMS code from ums.sms, it waits for
 * Info.noteflag. Results are checked both on screen and in the server's account records. Info's
 * static fields (loggedIn, noteflag, proDialog) carry state from one screen to the next.
 */
package zju.cst.nnkou.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.ModifyPhone;
import com.lanvilio.umspay.activity.UmsForGetPs;
import com.lanvilio.umspay.activity.UmsRegActivity;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.activity.WebViewActivity;
import com.lanvilio.umspay.banklist.adpater.UmsBankListActivity;
import com.lanvilio.umspay.more.adpater.UmsMore;
import com.lanvilio.umspay.order.adpater.UmsOrderListActivity;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.user.adpater.UmsChangePs;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.util.Info;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import umspay.UmsServer;
import zju.cst.nnkou.R;

/** The module's account screens, each reached from the order's pay button. */
public class AccountTest extends PayTest {

	@Test
	public void registersWithAnSmsCodeAndLogsIn() throws Exception {
		MainActivity main = payHome(order("咖啡", 1, 20)).get();
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		// On the login screen this button opens registration.
		click(login, R.id.ig_btn_icon13);
		UmsRegActivity reg = next(login);
		((EditText) reg.findViewById(R.id.et_usernumber)).setText("13511110001");
		click(reg, R.id.imageView1);
		// The code is read from the server only after Info.noteflag turns true, because reading it
		// earlier could find none.
		waitFor(() -> Info.noteflag);
		((EditText) reg.findViewById(R.id.et_yanz)).setText(ums.sms("13511110001"));
		// The password fields take input through type() after a click, not through setText.
		click(reg, R.id.et_regps1);
		type("246810");
		click(reg, R.id.et_regps2);
		type("246810");
		// This button only opens WebViewActivity; registering needs the separate next button
		// below.
		click(reg, R.id.imageView2);
		assertEquals(WebViewActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		click(reg, R.id.re_next_bt22);
		UmsUser user = next(reg);
		// The account centre masks the phone number, keeping its first three and last four digits.
		assertEquals("135****0001", text(user, R.id.tv_id));
		// The server stored the password typed in both fields.
		assertEquals("246810", ums.accountNamed("13511110001").password);
	}

	@Test
	public void wrongSmsCodeRegistersNobody() throws Exception {
		MainActivity main = payHome(order("咖啡", 1, 20)).get();
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		click(login, R.id.ig_btn_icon13);
		UmsRegActivity reg = next(login);
		((EditText) reg.findViewById(R.id.et_usernumber)).setText("13511110002");
		click(reg, R.id.imageView1);
		waitFor(() -> Info.noteflag);
		// Picks whichever of two codes differs from the one actually sent, so the code is always
		// wrong.
		String wrong = ums.sms("13511110002").equals("000000") ? "111111" : "000000";
		((EditText) reg.findViewById(R.id.et_yanz)).setText(wrong);
		click(reg, R.id.et_regps1);
		type("246810");
		click(reg, R.id.et_regps2);
		type("246810");
		click(reg, R.id.re_next_bt22);
		assertEquals("请输入正确的短信验证码！", ShadowToast.getTextOfLatestToast());
		// The refused code leaves no account on the server.
		assertNull(ums.accountNamed("13511110002"));
	}

	@Test
	public void rememberedPasswordLogsInByItselfNextTime() throws Exception {
		// The card is bound before login so that the login reply lists exactly one card.
		ums.card("6222021234567890003", "中国工商银行", "01", "123456", "13600000003", "2912", "");
		ums.account("13511110003", "112233").cards.add("6222021234567890003");
		MainActivity main = payHome(order("咖啡", 1, 20)).get();
		userCentre(main, "13511110003", "112233");
		assertTrue(Info.loggedIn);
		// Clearing loggedIn starts a new session. Opening the pay home for another order must then
		// log in from the saved credentials, reload the single card and show ll_yeslog.
		Info.loggedIn = false;
		MainActivity again = payHome(order("蛋糕", 1, 30)).get();
		assertTrue(Info.loggedIn);
		assertEquals(1, SaxHandler.listitem.size());
		assertTrue(again.findViewById(R.id.ll_yeslog).isShown());
	}

	@Test
	public void loginNameWithAnAmpersandLogsInAndAgainByItself() throws Exception {
		// The '&' in the login name has to get through both the typed login and the automatic one
		// that follows.
		ums.account("tom&jerry", "112233");
		userCentre(payHome(order("咖啡", 1, 20)).get(), "tom&jerry", "112233");
		assertTrue(Info.loggedIn);
		Info.loggedIn = false;
		payHome(order("蛋糕", 1, 30));
		assertTrue(Info.loggedIn);
	}

	@Test
	public void unknownAccountIsRefused() throws Exception {
		MainActivity main = payHome(order("咖啡", 1, 20)).get();
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		((EditText) login.findViewById(R.id.et_user)).setText("13511119999");
		click(login, R.id.et_mima);
		type("112233");
		click(login, R.id.ig_btn_icon12);
		// dialog() gives the latest dialog's message; the unknown name leaves loggedIn false.
		assertEquals("用户不存在", dialog());
		assertTrue(!Info.loggedIn);
	}

	@Test
	public void forgottenPasswordIsResetWithAnSmsCode() throws Exception {
		ums.account("13511110004", "112233");
		MainActivity main = payHome(order("咖啡", 1, 20)).get();
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		click(login, R.id.bt_forgetps);
		UmsForGetPs forget = next(login);
		((EditText) forget.findViewById(R.id.et_usernumber)).setText("13511110004");
		click(forget, R.id.huoqu);
		waitFor(() -> Info.noteflag);
		((EditText) forget.findViewById(R.id.et_yanz)).setText(ums.sms("13511110004"));
		click(forget, R.id.xinmima1);
		type("998877");
		click(forget, R.id.xinmima2);
		type("998877");
		click(forget, R.id.reset_pwd);
		assertEquals("密码已重置，请重新登录", dialog());
		assertEquals("998877", ums.accountNamed("13511110004").password);
	}

	@Test
	public void accountCentreShowsTheAccountAndUnbindsTheBox() throws Exception {
		// The account's details are set directly on the server record before login, so the centre
		// shows them from the login reply.
		UmsServer.Account a = ums.account("13511110005", "112233");
		a.userName = "张三";
		a.idNo = "330203199001011234";
		a.boxSid = "B00000000005";
		UmsUser user = userCentre(payHome(order("咖啡", 1, 20)).get(), "13511110005", "112233");
		assertEquals("135****0005", text(user, R.id.tv_id));
		assertEquals("张三", text(user, R.id.xingming));
		assertEquals("B00000000005", text(user, R.id.tv_number));
		click(user, R.id.btjiechu);
		// answer presses the confirmation's yes button. The server then clears boxSid, and the box
		// section is hidden.
		answer(R.id.bt_yes);
		assertEquals("一盒宝解绑成功！", dialog());
		assertNull(a.boxSid);
		assertEquals(View.GONE, user.findViewById(R.id.re_ums_caocao).getVisibility());
		click(user, R.id.bt_ums_guanyu);
		UmsMore more = next(user);
		click(more, R.id.cr_bt_lianxi);
		Intent call = shadowOf(more).getNextStartedActivity();
		// The contact button places an ACTION_CALL to a fixed number.
		assertEquals(Intent.ACTION_CALL + " tel:95534", call.getAction() + " " + call.getData());
	}

	@Test
	public void paymentRecordsListAndPageOn() throws Exception {
		UmsServer.Account a = ums.account("13511110006", "112233");
		// Twelve payments go in, and the 12th has status "02". The amount "1000" is shown as
		// ￥10.00, so it counts in hundredths. The 14-digit time is split into date and time on
		// screen.
		for (int i = 1; i <= 12; i++) {
			a.payments.add(new UmsServer.Payment("牛扣网", "A" + i, "20240501120000", "1000", "订单" + i, i == 12 ? "02" : "01"));
		}
		MainActivity home = payHome(order("咖啡", 1, 20)).get();
		// The history is checked from the centre that login opened, and again from the pay home's
		// user centre, so paging works on a second visit too.
		historyPagesOn(userCentre(home, "13511110006", "112233"));
		// a second visit, from the pay home's user centre again, pages on as well
		click(home, R.id.re_yonghu);
		historyPagesOn(next(home));
	}

	private static void historyPagesOn(UmsUser user) {
		click(user, R.id.bt_ums_jilu);
		UmsOrderListActivity list = next(user);
		android.widget.LinearLayout rows = list.findViewById(R.id.list_Layout);
		// The first page holds 10 rows, and row 0 is the failed 12th payment.
		assertEquals(10, rows.getChildCount());
		String first = texts(rows.getChildAt(0));
		assertTrue(first, first.contains("￥10.00元") && first.contains("支付失败") && first.contains("2024-05-01 12:00:00"));
		// a drag that ends at the bottom loads the next page
		android.widget.ScrollView sv = list.findViewById(R.id.sv_layout);
		// The view is scrolled to its bottom first, so the down, move and up events count as a
		// drag that ends there; that drag loads the two remaining payments.
		sv.scrollTo(0, sv.getChildAt(0).getMeasuredHeight());
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_UP}) {
			sv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, 10, 10, 0));
		}
		waitFor(() -> rows.getChildCount() == 12);
		assertTrue(texts(rows.getChildAt(11)).contains("支付成功"));
	}

	@Test
	public void boundCardsAreListedAddedAndUnbound() throws Exception {
		ums.card("6222021234567890123", "中国工商银行", "01", "123456", "13600000001", "2912", "");
		ums.card("6225881234567890", "招商银行", "02", "123456", "13600000001", "2912", "321");
		UmsServer.Account a = ums.account("13511110007", "112233");
		a.userName = "李四";
		a.idNo = "330203199001011235";
		a.cards.add("6222021234567890123");
		// listitem is filled by SaxHandler from the login reply, so it holds the bound card before
		// the card screen opens.
		UmsUser user = userCentre(payHome(order("咖啡", 1, 20)).get(), "13511110007", "112233");
		// the login's reply lists the bound cards with their type and bank
		assertEquals("01 中国工商银行", SaxHandler.listitem.get(0).getCardType() + " " + SaxHandler.listitem.get(0).getBankName());
		click(user, R.id.bt_ums_bankmg);
		UmsBankListActivity banks = next(user);
		android.widget.LinearLayout rows = banks.findViewById(R.id.list_Layout);
		// The card is shown masked with its first six and last two digits, and type "01" is shown
		// as a debit card.
		assertEquals("622202******23\n借记卡\n解绑\n", texts(rows));
		click(banks, R.id.re_addcard);
		((EditText) banks.findViewById(R.id.et_add_card)).setText("6225881234567890");
		// Typing a card number groups it in fours.
		assertEquals("6225 8812 3456 7890", ((EditText) banks.findViewById(R.id.et_add_card)).getText().toString());
		click(banks, R.id.ig_btn_icon12);
		// Adding the card reloads the list to two rows, and the server now binds both cards.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals(2, a.cards.size());
		// Unbinding row 0, the card bound first, leaves only the added one.
		rows.getChildAt(0).findViewById(R.id.jiechu).performClick();
		answer(R.id.bt_yes);
		waitFor(() -> rows.getChildCount() == 1);
		assertEquals("[6225881234567890]", a.cards.toString());
	}

	@Test
	public void refusedCardListShowsTheServersMessage() throws Exception {
		ums.account("13511110010", "112233");
		UmsUser user = userCentre(payHome(order("咖啡", 1, 20)).get(), "13511110010", "112233");
		// The refusal is set after login so that login still succeeds. The finally block restores
		// normal replies for later tests that share ums.
		ums.refusesCardList("4031", "账户状态异常，暂不能查询银行卡");
		try {
			click(user, R.id.bt_ums_bankmg);
			// Waiting for the progress dialog to close makes dialog() read the server's message,
			// not the progress one.
			waitFor(() -> !Info.proDialog.isShowing());
			assertEquals("账户状态异常，暂不能查询银行卡", dialog());
		} finally {
			ums.refusesCardList(null, null);
		}
	}

	@Test
	public void changesThePasswordWithAnSmsCode() throws Exception {
		UmsServer.Account a = ums.account("13511110008", "112233");
		UmsUser user = userCentre(payHome(order("咖啡", 1, 20)).get(), "13511110008", "112233");
		click(user, R.id.bt_ums_change);
		UmsChangePs change = next(user);
		click(change, R.id.bt_changeps_yuan);
		type("112233");
		click(change, R.id.bt_chang_xinps);
		type("445566");
		click(change, R.id.bt_chang_xinpque);
		type("445566");
		click(change, R.id.huoqu);
		waitFor(() -> Info.noteflag);
		click(change, R.id.duanxinma);
		type(ums.sms("13511110008"));
		click(change, R.id.queding);
		assertEquals("密码修改成功", dialog());
		assertEquals("445566", a.password);
		// After the change, the password saved under "mm" in "uu_and_mm" is an empty string.
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("uu_and_mm", Context.MODE_PRIVATE)
				.getString("mm", null));
	}

	@Test
	public void changesThePhoneWithTheCodeSentToTheNewOne() throws Exception {
		UmsServer.Account a = ums.account("13511110009", "112233");
		UmsUser user = userCentre(payHome(order("咖啡", 1, 20)).get(), "13511110009", "112233");
		click(user, R.id.xiugaisj);
		ModifyPhone modify = next(user);
		assertEquals("135****0009", text(modify, R.id.tv_oraginal_phone));
		((EditText) modify.findViewById(R.id.et_new_phone)).setText("13811110009");
		click(modify, R.id.btn_getmsg);
		waitFor(() -> Info.noteflag);
		// The code goes to the new number only; the old one receives nothing.
		assertNull(ums.sms("13511110009"));
		((EditText) modify.findViewById(R.id.et_message)).setText(ums.sms("13811110009"));
		click(modify, R.id.ig_btn_icon12);
		assertEquals("手机号修改成功", dialog());
		assertEquals("13811110009", a.loginName);
		assertNotNull(a);
		// opened again, the screen asks for a code for the number typed before it confirms
		click(user, R.id.xiugaisj);
		// Reopened, the screen refuses to confirm a different new number until a code is fetched
		// for it.
		ModifyPhone again = next(user);
		((EditText) again.findViewById(R.id.et_new_phone)).setText("13911110009");
		click(again, R.id.ig_btn_icon12);
		assertEquals("手机号码已修改,请重新获取短信验证码！", ShadowToast.getTextOfLatestToast());
	}
}
