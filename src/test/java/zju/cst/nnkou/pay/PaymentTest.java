package zju.cst.nnkou.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.chinaums.umsbox.api.BoxBaseActivity;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsInputPayActivity;
import com.lanvilio.umspay.activity.UmsPayResultWuActivity;
import com.lanvilio.umspay.activity.UmsPayResultYouActivity;
import com.lanvilio.umspay.activity.UmsShuaPayActivity;
import com.lanvilio.umspay.swipe.SelectDriverActivity;
import com.lanvilio.umspay.swipe.SwipeCardActivity;
import com.lanvilio.umspay.util.Info;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import umspay.UmsServer;
import zju.cst.nnkou.R;

/** Paying the order by swiped card or by card number, from its pay button. */
public class PaymentTest extends PayTest {
	private static final byte[] BOX_KEY = "0123456789ABCDEFFEDCBA98".getBytes();

	/** Logs in on the pay home (its own login, which refreshes it through IGlo). */
	private static void logIn(MainActivity main, String name, String password) {
		((EditText) main.findViewById(R.id.et_user_main)).setText(name);
		click(main, R.id.et_mima_main);
		type(password);
		click(main, R.id.re_main_log);
		waitFor(() -> main.findViewById(R.id.ll_yeslog).isShown());
	}

	/** The reader reads the swiped card; the pay home then goes on. */
	private static void swipe(ActivityController<MainActivity> home) {
		ActivityController<SwipeCardActivity> reader = Robolectric.buildActivity(SwipeCardActivity.class,
				shadowOf(home.get()).getNextStartedActivity()).setup();
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return !Info.swipedPan.equals("") || shadowOf(reader.get()).peekNextStartedActivity() != null;
		});
		if (Info.swipedPan.equals("")) { // the reader wants its driver
			SelectDriverActivity driver = next(reader.get());
			click(driver, R.id.radioButton3);
			Robolectric.buildActivity(SwipeCardActivity.class, shadowOf(driver).getNextStartedActivity()).setup();
			waitFor(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return !Info.swipedPan.equals("");
			});
		}
		home.pause().resume();
	}

	@Test
	public void payHomeLogsInAndReturnsToTheMerchant() throws Exception {
		ums.account("13522220001", "112233");
		PayOrderActivity pay = order("咖啡", 1, 20);
		MainActivity main = payHome(pay).get();
		logIn(main, "13522220001", "112233");
		assertEquals("13522220001", text(main, R.id.tv_username));
		click(main, R.id.re_reture_merchant);
		answer(R.id.bt_yes);
		assertEquals("2222", handedBack());
		assertTrue(main.isFinishing());
		assertEquals("重新支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipedCardBindsTheBoxAndTheCardThenPays() throws Exception {
		ums.card("6222021234567890123", "中国工商银行", "01", "123456", "13600000001", "2912", "");
		ums.box("A1B2C3D4E5F6", BOX_KEY);
		BoxBaseActivity.plugged = new BoxBaseActivity.Box(1, "A1B2C3D4E5F6", BOX_KEY);
		BoxBaseActivity.plugged.swipe("6222021234567890123", "2912");
		UmsServer.Account a = ums.account("13522220002", "112233");
		ActivityController<MainActivity> home = payHome(order("双人套餐", 2, 88.5));
		MainActivity main = home.get();
		logIn(main, "13522220002", "112233");
		((EditText) main.findViewById(R.id.et_main_xingm)).setText("王五");
		((EditText) main.findViewById(R.id.et_main_shenf)).setText("330203199001011236");
		click(main, R.id.re_shuaka);
		swipe(home);
		assertEquals("622202******0123", Info.maskedPan);
		assertTrue(dialog().startsWith("为确保您的用卡安全，该一盒宝需同您的登录账号绑定"));
		answer(R.id.bt_yes);
		assertEquals("一盒宝绑定成功！", dialog());
		answer(R.id.bt_no2);
		UmsShuaPayActivity shua = next(main);
		assertEquals("A1B2C3D4E5F6", a.boxSid);
		assertEquals("[6222021234567890123]", a.cards.toString());
		assertEquals("中国工商银行-借记卡-0123", text(shua, R.id.tv_bankname));
		click(shua, R.id.et_shua);
		type("123456");
		ums.pays(true);
		click(shua, R.id.re_next_bt22);
		UmsPayResultYouActivity result = next(shua);
		assertEquals("支付成功", text(result, R.id.tv_jieguo));
		click(result, R.id.ig_btn_icon13);
		assertEquals("0000", handedBack());
		waitFor(() -> lastOrder().get("status").getAsInt() == 1
				&& text(merchant.get(), R.id.tip).equals("已付款"));
		assertEquals(2, lastOrder().getAsJsonArray("codes").size());
	}

	@Test
	public void wrongPinIsTold() throws Exception {
		ums.card("6222021234567890124", "中国工商银行", "01", "123456", "13600000001", "2912", "");
		ums.box("A1B2C3D4E5F7", BOX_KEY);
		BoxBaseActivity.plugged = new BoxBaseActivity.Box(0, "A1B2C3D4E5F7", BOX_KEY);
		BoxBaseActivity.plugged.swipe("6222021234567890124", "2912");
		UmsServer.Account a = ums.account("13522220003", "112233");
		a.userName = "赵六";
		a.idNo = "330203199001011237";
		a.boxSid = "A1B2C3D4E5F7";
		a.cards.add("6222021234567890124");
		RuntimeEnvironment.getApplication().getSharedPreferences("vpay_pluginSerialNo_info", Context.MODE_PRIVATE)
				.edit().putString("vpay_pluginSerialNo", "0").commit();
		ActivityController<MainActivity> home = payHome(order("咖啡", 1, 20));
		logIn(home.get(), "13522220003", "112233");
		click(home.get(), R.id.re_shuaka);
		swipe(home);
		UmsShuaPayActivity shua = next(home.get());
		click(shua, R.id.et_shua);
		type("654321");
		ums.pays(true);
		click(shua, R.id.re_next_bt22);
		assertEquals("密码错误,若连续输入3次,发卡行可能锁卡.", dialog());
		assertEquals(0, lastOrder().get("status").getAsInt());
	}

	/** Pays by card number, the SMS code sent to the card's phone; not logged in. */
	private UmsPayResultWuActivity payByCardNumber() throws Exception {
		ums.card("6225881234567890", "招商银行", "02", "123456", "13600000002", "2912", "321");
		MainActivity main = payHome(order("蛋糕", 1, 30)).get();
		((EditText) main.findViewById(R.id.et_cardnumber)).setText("6225881234567890");
		assertEquals("6225 8812 3456 7890", ((EditText) main.findViewById(R.id.et_cardnumber)).getText().toString());
		((EditText) main.findViewById(R.id.et_cardphone)).setText("13600000002");
		click(main, R.id.re_shuruka);
		UmsInputPayActivity input = next(main);
		assertEquals("招商银行-信用卡-7890", text(input, R.id.tv_bankname));
		assertEquals("136****0002", text(input, R.id.tv_cardphone));
		click(input, R.id.bt_youxiao);
		type("1229");
		click(input, R.id.bt_cvn2);
		type("321");
		waitFor(() -> Info.noteflag);
		((EditText) input.findViewById(R.id.tvduanxin)).setText(ums.sms("13600000002"));
		click(input, R.id.re_next_bt22);
		return next(input);
	}

	@Test
	public void cardNumberPaysWithTheSmsCode() throws Exception {
		ums.pays(true);
		UmsPayResultWuActivity result = payByCardNumber();
		assertEquals("支付成功", text(result, R.id.tv_jieguo));
		assertTrue(result.findViewById(R.id.tv_zhuce).isShown());
		click(result, R.id.ig_btn_icon13);
		assertEquals("0000", handedBack());
		waitFor(() -> lastOrder().get("status").getAsInt() == 1);
	}

	@Test
	public void unpaidAnswerIsShownAndTheOrderStaysUnpaid() throws Exception {
		UmsPayResultWuActivity result = payByCardNumber();
		assertEquals("支付失败", text(result, R.id.tv_jieguo));
		assertEquals("银行未扣款，订单未支付", text(result, R.id.tv_yuanyin));
		click(result, R.id.ig_btn_icon13);
		assertEquals("1111", handedBack());
		assertEquals(0, lastOrder().get("status").getAsInt());
	}
}
