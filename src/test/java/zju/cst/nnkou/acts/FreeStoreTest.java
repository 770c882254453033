/*
 * Tests follow the free store from the activities list through its current and past tabs, a draw's
 * detail screen, the want-say form and the winners list, checking both the screens and ActsApi's
 * draw records. draw(id) gives the record the backend serves, so applicants and winners a test
 * adds show on the next request and are reset before the next test. Login comes from
 * AppTest.login, and c.pause().resume() stands for coming back to a screen, which is how the
 * detail screens pick up a new login or new counts.
 */
package zju.cst.nnkou.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.ActsApi;
import backend.Backend;
import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.widget.PTRListView;

/** The free store, its draws, taking part and the winners. */
public class FreeStoreTest extends ActsTest {

	private static JsonObject draw(int id) {
		// Tests edit the returned record and expect the backend to serve the change.
		return Backend.byKey(ActsApi.data.getAsJsonArray("draws"), "id", id);
	}

	private static ActivityController<FreeStoreDetailActivity> detail(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeStoreDetailActivity.class);
		// setup() brings the screen to resumed; the controller is returned so tests can pause and
		// resume it.
		return Robolectric.buildActivity(FreeStoreDetailActivity.class, intent.putExtra("id", id)).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the draw's status, shown once it has loaded. */
	private static String status(Activity a) {
		// The status stays empty until the draw's reply is shown, so its text marks the load as
		// done.
		waitFor(() -> text(a, R.id.activities_detail_status).length() > 0);
		return text(a, R.id.activities_detail_status);
	}

	private static boolean badge(Activity a) {
		return badge(a.findViewById(R.id.activity_detail_act));
	}

	private static boolean badge(View act) {
		android.graphics.drawable.Drawable bg = act.getBackground();
		// The badge is told by the resource the background was created from; no background counts
		// as no badge.
		return bg != null && shadowOf(bg).getCreatedFromResId() == R.drawable.have_take_part_in;
	}

	@Test
	public void currentAndPastTabsListTheDrawsAndOpenTheirScreens() throws Exception {
		login(1);
		ActivitiesActivity acts = launch(ActivitiesActivity.class);
		PTRListView activities = (PTRListView) acts.findViewById(R.id.main_activities_list);
		waitFor(() -> rows(activities) == 3);
		tap(activities, 1);
		FreeStoreActivity store = follow(acts);
		PTRListView list = (PTRListView) store.findViewById(R.id.free_stores_list);
		// Two current draws; item 0 is draw 11, as the intent checked below shows.
		waitFor(() -> rows(list) == 2);
		String current = texts(list);
		assertTrue(current, current.startsWith("海底捞双人套餐免费吃\n海底捞(天一店)\n价值：\n￥218\n名额：\n2\n已有1人申请\n剩余"));
		assertTrue(current, current.contains("好利来生日蛋糕免费送到家"));
		tap(list, 0);
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(FreeStoreDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("id"));

		// The second button switches to past draws, whose rows show popularity and win state
		// instead of applicants.
		click(store, R.id.free_store_btn2);
		waitFor(() -> texts(list).contains("星巴克咖啡免费喝"));
		assertEquals("星巴克咖啡免费喝\n星巴克(鼓楼店)\n价值：\n￥32\n名额：\n2\n  人气：3\n    已中奖\n"
				+ "万达影城观影免费送\n万达影城(万达广场店)\n价值：\n￥80\n名额：\n1\n  人气：3\n    未中奖\n", texts(list));
		tap(list, 1);
		next = shadowOf(store).getNextStartedActivity();
		assertEquals(FreeStoreWinnerActivity.class.getName(), next.getComponent().getClassName());
		// A past draw opens the winners list instead of the detail.
		assertEquals("22", next.getStringExtra("id"));

		// back on the current tab its rows show their applicants again
		click(store, R.id.free_store_btn1);
		waitFor(() -> texts(list).contains("海底捞双人套餐免费吃"));
		assertTrue(texts(list).contains("已有1人申请"));

		// the list of the user who took part in the first draw, then another's: its badge goes
		java.util.function.BooleanSupplier joined =
				() -> badge(list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.activity_act));
		// Row 1 is draw 11's row; user 3's refreshed list shows its badge and user 1's does not,
		// so the badge follows the logged-in user.
		login(3);
		pullToRefresh(list);
		waitFor(joined);
		login(1);
		pullToRefresh(list);
		waitFor(() -> !joined.getAsBoolean());
	}

	@Test
	public void pastTabLoadsItsLaterPagesFromThePastDraws() {
		JsonArray draws = ActsApi.data.getAsJsonArray("draws");
		for (int i = 0; i < 21; i++) {
			// Copies of past draw 22 with ids 100 to 120 make 23 past draws: a page of 20, then 3.
			JsonObject old = draw(22).deepCopy();
			old.addProperty("id", String.valueOf(100 + i));
			old.addProperty("title", "往期免费送" + i);
			draws.add(old);
		}
		FreeStoreActivity store = launch(FreeStoreActivity.class);
		PTRListView list = (PTRListView) store.findViewById(R.id.free_stores_list);
		waitFor(() -> rows(list) == 2);
		click(store, R.id.free_store_btn2);
		waitFor(() -> rows(list) == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 23);
		assertEquals(View.GONE, footer(list).getVisibility());
		for (int i = 0; i < 23; i++) {
			// Positions start at 1 past the header; every past draw, copied or seeded, reports the
			// ended text.
			String ended = ((zju.cst.nnkou.bean.Activities.Data) list.getItemAtPosition(i + 1)).getTimeRemain();
			assertEquals("活动已经结束", ended);
		}

		// draws gone meanwhile: the next page comes back empty and the rows shown stay
		pullToRefresh(list);
		waitFor(() -> rows(list) == 20);
		// Removing three copies leaves 20 past draws, so the page asked for at the end is empty.
		for (int i = 0; i < 3; i++) draws.remove(draws.size() - 1);
		scrollToEnd(list);
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(20, rows(list));
	}

	@Test
	public void detailShowsTheDrawAndTakingPartAsksALoggedOutUserToLogIn() throws Exception {
		// The controller is kept so the test can pause and resume the screen after logging in.
		ActivityController<FreeStoreDetailActivity> c = detail("11");
		FreeStoreDetailActivity guest = c.get();
		assertEquals("正在进行中...", status(guest));
		assertEquals("免费店", text(guest, R.id.title));
		assertEquals("海底捞双人套餐免费吃", text(guest, R.id.activity_detail_title));
		assertEquals("海底捞(天一店)", text(guest, R.id.activity_detail_store_name));
		assertEquals("1", text(guest, R.id.activities_detail_count));
		assertTrue(text(guest, R.id.activities_detail_time).startsWith("剩余"));
		assertEquals("￥218", text(guest, R.id.activity_detail_price));
		assertEquals("2", text(guest, R.id.activity_detail_allnum));
		assertEquals(draw(11).get("content").getAsString(),
				web(guest, R.id.activities_detail_content).getLastLoadDataWithBaseURL().data);
		// As a guest, taking part toasts and starts the login screen instead of the form.
		click(guest, R.id.activity_detail_act);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		// logged in there, the user comes back to the draw and takes part
		login(1);
		c.pause().resume();
		click(guest, R.id.activity_detail_act);
		Intent say = shadowOf(guest).getNextStartedActivity();
		assertEquals(FreeStoreWantSayActivity.class.getName(), say.getComponent().getClassName());
		assertEquals("11", say.getStringExtra("lotteryid"));
		assertEquals("海底捞双人套餐免费吃", say.getStringExtra("title"));
		// Draw 11 passes "0", and the form then hides its delivery fields, as the entry test below
		// checks.
		assertEquals("0", say.getStringExtra("isPeiSong"));
	}

	@Test
	public void wantSaySendsTheWordsWithTheDeliveryDetailsAndTheDrawCountsThem() throws Exception {
		login(1);
		ActivityController<FreeStoreDetailActivity> c = detail("12");
		status(c.get());
		click(c.get(), R.id.activity_detail_act);
		FreeStoreWantSayActivity say = follow(c.get());
		assertEquals("好利来生日蛋糕免费送到家", text(say, R.id.huodongtitle));
		// Draw 12 shows the delivery fields, which the form requires.
		assertTrue(say.findViewById(R.id.peisongrel).isShown());
		click(say, R.id.submit);
		// Submitting with the required fields empty only toasts and leaves the form open.
		assertEquals("请输入带*号的内容，方便我们与您联系~", ShadowToast.getTextOfLatestToast());
		((EditText) say.findViewById(R.id.saytext_content)).setText("给女儿过生日");
		((EditText) say.findViewById(R.id.nametext_content)).setText("小牛");
		((EditText) say.findViewById(R.id.addrtext_content)).setText("海曙区中山东路1号");
		((EditText) say.findViewById(R.id.teltext_content)).setText("13800000001");
		click(say, R.id.submit);
		waitFor(say::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The applicant at index 0 is the one just sent; the count of 1 below shows the seed has
		// no applicant for draw 12.
		JsonObject applicant = draw(12).getAsJsonArray("applicants").get(0).getAsJsonObject();
		assertEquals(1, applicant.get("uid").getAsInt());
		assertEquals("给女儿过生日|小牛|海曙区中山东路1号|13800000001", applicant.get("content").getAsString() + "|"
				+ applicant.get("uname").getAsString() + "|" + applicant.get("address").getAsString() + "|"
				+ applicant.get("mobile").getAsString());

		// back on the draw: one applicant, and the user's badge
		c.pause().resume();
		// One applicant, and the badge because user 1 is that applicant.
		waitFor(() -> text(c.get(), R.id.activities_detail_count).equals("1") && badge(c.get()));
	}

	@Test
	public void aSecondEntryToTheSameDrawIsRecordedOnce() throws Exception {
		login(1);
		ActivityController<FreeStoreDetailActivity> c = detail("11");
		status(c.get());
		// The same user enters draw 11 twice through the same form.
		for (int entry = 1; entry <= 2; entry++) {
			click(c.get(), R.id.activity_detail_act);
			FreeStoreWantSayActivity say = follow(c.get());
			assertFalse(say.findViewById(R.id.peisongrel).isShown());
			((EditText) say.findViewById(R.id.saytext_content)).setText("想吃火锅");
			click(say, R.id.submit);
			if (entry == 1) {
				waitFor(say::isFinishing);
				c.pause().resume();
				// The seed's one applicant plus user 1 makes the count 2.
				waitFor(() -> text(c.get(), R.id.activities_detail_count).equals("2") && badge(c.get()));
			} else {
				// The second entry is refused: the toast shows, the form stays open and its dialog
				// with id 1 is removed.
				waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(say.isFinishing());
				assertEquals("the loading dialog is gone", null, shadowOf(say).getDialogById(1));
			}
		}
		// Still two: the refused entry added no record.
		assertEquals(2, draw(11).getAsJsonArray("applicants").size());
	}

	@Test
	public void statusTextsFollowTheDrawsEndAndTheUsersWin() throws Exception {
		login(1);
		// User 1 won draw 21 and lost draw 22, both ended.
		assertEquals("已中奖", status(detail("21").get()));
		assertEquals("已结束,未中奖", status(detail("22").get()));
		// User 3 gets the lost status on draw 22 too; the draw having ended, a tap only toasts and
		// starts nothing.
		login(3);
		FreeStoreDetailActivity ended = detail("22").get();
		assertEquals("已结束,未中奖", status(ended));
		assertEquals("活动已经结束", text(ended, R.id.activities_detail_time));
		click(ended, R.id.activity_detail_act);
		assertEquals("活动已经结束，无法参加", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(ended).getNextStartedActivity());
	}

	@Test
	public void winnersListShowsTheWinnersAndPagesThem() {
		JsonObject d = draw(21);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeStoreWinnerActivity.class);
		FreeStoreWinnerActivity winners = launch(intent.putExtra("id", "21"));
		PTRListView list = (PTRListView) winners.findViewById(R.id.winner_list);
		// The seed has two winners of draw 21, shown with masked phones.
		waitFor(() -> rows(list) == 2);
		assertEquals("获奖名单", text(winners, R.id.title));
		assertTrue(texts(list).endsWith("小牛\n138****0001\n2026-01-10 20:00:00\n阿芳\n139****1234\n2026-01-10 20:00:00\n"));

		// Winners are uids; names and phones come from applicant records, so each new winner goes
		// into both arrays.
		for (int i = 0; i < 21; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("uid", 2000 + i);
			a.addProperty("uname", "幸运儿" + i);
			a.addProperty("mobile", "1350000" + (1000 + i));
			d.getAsJsonArray("applicants").add(a);
			d.getAsJsonArray("winners").add(2000 + i);
		}
		// 23 winners: a first page of 20 after the pull, then 3 at the end, the last being the
		// last one added.
		pullToRefresh(list);
		waitFor(() -> rows(list) == 20);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 23);
		assertEquals("幸运儿20", ((zju.cst.nnkou.bean.WinnerList.Data) list.getItemAtPosition(23)).getUname());
		// pulling down starts again from the first page
		pullToRefresh(list);
		waitFor(() -> rows(list) == 20);
		// winners gone meanwhile: the next page comes back empty and the rows shown stay
		for (int i = 0; i < 3; i++) d.getAsJsonArray("winners").remove(0);
		// Three winners were just removed, leaving 20, so the page asked for at the end is empty.
		scrollToEnd(list);
		waitFor(() -> footer(list).getVisibility() == View.GONE);
		assertEquals(20, rows(list));
	}

	@Test
	public void minesCopyOfTheDrawShowsItAndTakesPart() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), zju.cst.nnkou.mine.FreeStoreDetailActivity.class).putExtra("id", "12");
		// no reply: the loading dialog goes and the network error shows
		answering("nnkou.nfs.view", NO_JSON, NETWORK_ERROR,
				() -> Robolectric.buildActivity(zju.cst.nnkou.mine.FreeStoreDetailActivity.class, intent).setup());
		// With the handler back after answering, a second build of the same intent loads draw 12.
		ActivityController<zju.cst.nnkou.mine.FreeStoreDetailActivity> c = Robolectric.buildActivity(
				zju.cst.nnkou.mine.FreeStoreDetailActivity.class, intent).setup();
		zju.cst.nnkou.mine.FreeStoreDetailActivity mine = c.get();
		assertEquals("正在进行中...", status(mine));
		assertEquals("免费店", text(mine, R.id.title));
		assertEquals("好利来生日蛋糕免费送到家", text(mine, R.id.activity_detail_title));
		// a guest logs in and comes back to the draw
		click(mine, R.id.activity_detail_act);
		assertEquals(LoginActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
		login(1);
		c.pause().resume();
		click(mine, R.id.activity_detail_act);
		FreeStoreWantSayActivity say = follow(mine);
		// This copy passes "1" for draw 12, whose form shows the delivery fields.
		assertEquals("1", say.getIntent().getStringExtra("isPeiSong"));
	}
}
