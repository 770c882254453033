/*
 * Tests start prize and activity-page screens as a push does: opened() gives
 * JPushInterface.notificationOpened a JSON extra and launches the intent the app then starts. The
 * extra's type picks the screen: 1 and 3 open PrizeActivity, 2 opens ActsDetailActivity with its
 * url. takePart() taps the screen's take-part button and returns the result screen's HTML, the
 * tapped screen finishing on the way.
 */
package zju.cst.nnkou.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.WelcomeActivity;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.mine.VerifyTelActivity;

/** Prize draws and activity pages, opened from push notifications. */
public class PrizeTest extends ActsTest {

	private static final String SHAKE = "http://upload.shop.example/acts/shake.html";

	/** The user opens a notification with the given extra; the screen it starts. */
	private static <T extends Activity> T opened(String extra) {
		Application app = RuntimeEnvironment.getApplication();
		JPushInterface.notificationOpened(app, extra);
		// Peeking lets the wait leave the intent for the next line to take.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		// A start from the application context needs a new task, or the platform throws.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return launch(intent);
	}

	/** Taps the screen's take-part button; the HTML of the result screen it opens. */
	private static String takePart(Activity a) {
		click(a, R.id.in);
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Activity result = follow(a);
		// The tapped screen finishes once the result screen opens.
		assertTrue(a.isFinishing());
		assertEquals("抽奖结果", ((TextView) result.findViewById(R.id.title)).getText().toString());
		return web(result, R.id.content).getLastLoadDataWithBaseURL().data;
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void welcomeSetsUpPushAndOpenedNotificationsOpenTheirScreens() throws Exception {
		login(1);
		waitFor(launch(WelcomeActivity.class)::isFinishing);
		// Welcome registers the logged-in uid as the push alias.
		assertEquals("1", JPushInterface.getAlias());

		PrizeActivity instant = opened("{\"type\":1,\"id\":1,\"scanid\":\"s1\"}");
		// The push's scanid is passed on to the screen.
		assertEquals("s1", instant.getIntent().getStringExtra("scanid"));
		assertEquals("即时抽奖", title(instant));
		PrizeActivity register = opened("{\"type\":3,\"id\":2}");
		assertEquals("注册有奖", title(register));
		ActsDetailActivity page = opened("{\"type\":2,\"id\":3,\"url\":\"" + SHAKE + "\"}");
		assertEquals("3", page.getIntent().getStringExtra("id"));
		assertEquals(SHAKE, web(page, R.id.webview_actsdetail).getLastLoadedUrl());
	}

	@Test
	public void prizeShowsItsImageAndTakingPartShowsTheServersResult() throws Exception {
		login(1);
		PrizeActivity prize = opened("{\"type\":1,\"id\":1,\"scanid\":\"s1\"}");
		waitFor(() -> prize.findViewById(R.id.in).getVisibility() == View.VISIBLE);
		assertEquals("http://upload.shop.example/images/acts/prize-1.png", prize.findViewById(R.id.img).getTag());
		// The loading dialog, id 1, is gone once the button shows.
		assertEquals("the loading dialog is gone", null, shadowOf(prize).getDialogById(1));
		String result = takePart(prize);
		assertTrue(result, result.contains("恭喜您中奖了") && result.contains("海底捞100元代金券"));

		// the same scan draws once; the one prize is gone for the next user
		PrizeActivity again = opened("{\"type\":1,\"id\":1,\"scanid\":\"s1\"}");
		waitFor(() -> again.findViewById(R.id.in).getVisibility() == View.VISIBLE);
		// Same scan id again: the backend refuses a second draw and the screen toasts.
		click(again, R.id.in);
		waitFor(() -> "您已经参加过该活动".equals(ShadowToast.getTextOfLatestToast()));
		login(2);
		// Another user and scan get the losing result, the prize having been won above.
		PrizeActivity other = opened("{\"type\":1,\"id\":1,\"scanid\":\"s2\"}");
		waitFor(() -> other.findViewById(R.id.in).getVisibility() == View.VISIBLE);
		assertTrue(takePart(other).contains("很遗憾，您没有中奖"));
	}

	@Test
	public void pushedScreensAskAGuestToLogInAndTheActivityPageTakesPart() throws Exception {
		// No login here: the screens are opened by a guest.
		PrizeActivity prize = opened("{\"type\":3,\"id\":2}");
		waitFor(() -> prize.findViewById(R.id.in).getVisibility() == View.VISIBLE);
		click(prize, R.id.in);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(prize).getNextStartedActivity().getComponent().getClassName());

		String push = "{\"type\":2,\"id\":3,\"url\":\"" + SHAKE + "\"}";
		ActsDetailActivity guest = opened(push);
		// Opened from a push the page shows its footer with the take-part button, unlike when
		// opened from the list.
		assertEquals(View.VISIBLE, guest.findViewById(R.id.footview).getVisibility());
		click(guest, R.id.in);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		login(1);
		String result = takePart(opened(push));
		assertTrue(result, result.contains("恭喜您中奖了") && result.contains("星巴克中杯饮品券"));
	}

	@Test
	public void aUserWithoutAVerifiedPhoneVerifiesItAndTriesAgain() throws Exception {
		JsonObject user = backend.user(3);
		// Nulling the mobile before login leaves the saved user without a phone.
		user.add("mobile", JsonNull.INSTANCE);
		login(3);
		try {
			PrizeActivity prize = opened("{\"type\":3,\"id\":2}");
			waitFor(() -> prize.findViewById(R.id.in).getVisibility() == View.VISIBLE);
			click(prize, R.id.in);
			// Without a phone, taking part opens the phone check for a result instead of drawing.
			waitFor(() -> shadowOf(prize).peekNextStartedActivity() != null);
			Intent verify = shadowOf(prize).getNextStartedActivity();
			assertEquals(VerifyTelActivity.class.getName(), verify.getComponent().getClassName());
			// VerifyTelActivity verifies the phone (nnkou.u.verifyMbl) and returns
			user.addProperty("mobile", "13800000003");
			shadowOf(prize).receiveResult(verify, Activity.RESULT_OK, null);
			assertTrue(prize.isFinishing());
			waitFor(() -> shadowOf(prize).peekNextStartedActivity() != null);
			String result = web(follow(prize), R.id.content).getLastLoadDataWithBaseURL().data;
			assertTrue(result, result.contains("好利来50元礼品卡"));

			user.add("mobile", JsonNull.INSTANCE);
			ActsDetailActivity page = opened("{\"type\":2,\"id\":3,\"url\":\"" + SHAKE + "\"}");
			click(page, R.id.in);
			waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
			assertEquals(VerifyTelActivity.class.getName(),
					shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
		} finally {
			user.add("mobile", JsonNull.INSTANCE);
		}
	}

	@Test
	public void minesCopiesShowThePrizeAndThePageAndTakePart() throws Exception {
		login(1);
		Application app = RuntimeEnvironment.getApplication();
		// The mine package's copies take their extras directly: type and id as ints here, id and
		// url as strings for the page.
		Intent intent = new Intent(app, zju.cst.nnkou.mine.PrizeActivity.class).putExtra("type", 3).putExtra("id", 2);
		zju.cst.nnkou.mine.PrizeActivity prize = launch(intent);
		assertEquals("注册有奖", title(prize));
		waitFor(() -> prize.findViewById(R.id.in).getVisibility() == View.VISIBLE);
		assertTrue(takePart(prize).contains("好利来50元礼品卡"));

		intent = new Intent(app, zju.cst.nnkou.mine.ActsDetailActivity.class).putExtra("id", "3").putExtra("url", SHAKE);
		zju.cst.nnkou.mine.ActsDetailActivity page = launch(intent);
		assertEquals(SHAKE, web(page, R.id.webview_actsdetail).getLastLoadedUrl());
		assertTrue(takePart(page).contains("星巴克中杯饮品券"));
	}
}
