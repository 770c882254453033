/*
 * Tests the detail screen of coupon 1 against the backend: its shown text and its stores row,
 * collecting, sharing as recorded in UMSocialService.posts, putting the coupon on a bank card, and
 * the QR code. Every test first waits in detail() for the description, because the screen fills in
 * after loading. The QR text is the coupon id, 0, the user id and the content, joined with '#'.
 * Logged out, the user field is 0.
 */
package zju.cst.nnkou.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.mine.LoginActivity;

public class CouponDetailTest extends CouponBase {
	/**
	 * Coupon 1's description; detail() waits for it, and the share and QR assertions are built
	 * from it.
	 */
	private static final String CONTENT = "海底捞9折优惠券，全店通用，节假日通用。";

	/** The detail of coupon 1 (海底捞, store 1), as its store's coupon list opens it. */
	private static CouponDetailActivity detail() {
		CouponDetailActivity d = open(CouponDetailActivity.class, 1);
		// Gathers every text under the content root, so the wait ends only once the description
		// has loaded.
		waitFor(() -> texts(d.findViewById(android.R.id.content)).contains(CONTENT));
		return d;
	}

	@Test
	public void showsTheCouponAndItsStoresRowOpensTheStores() {
		CouponDetailActivity d = detail();
		String shown = texts(d.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("产品详情\n海底捞(天一店)\n使用有效：2026-01-01至2027-12-31\n"));
		assertTrue(shown, shown.contains("可使用门店（2家）"));
		click(d, R.id.coupon_shops);
		// The stores row hands its list screen a method extra. Launching that intent loads two
		// store groups, matching the two stores counted on the detail.
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals("nnkou.yhq.detail", next.getStringExtra("method"));
		ShopListActivity shops = launch(next);
		ExpandableListView list = (ExpandableListView) shops.findViewById(R.id.sorts_list);
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void collectingTwiceKeepsOneEntryForTheUser() throws Exception {
		login(1);
		CouponDetailActivity d = detail();
		click(d, R.id.btn_store);
		toast("收藏成功!");
		assertEquals(1, collects(1, 1));
		// The reset lets the second toast() wait for a fresh toast; the second collect also toasts
		// success, yet the backend still holds one entry for user 1 and none for user 2.
		ShadowToast.reset();
		click(d, R.id.btn_store);
		toast("收藏成功!");
		assertEquals(1, collects(1, 1));
		assertEquals(0, collects(2, 1));
	}

	@Test
	public void sharesToTheChosenWeiboWithoutNetwork() throws Exception {
		login(1);
		CouponDetailActivity d = detail();
		click(d, R.id.btn_share);
		// Item 1 of the share chooser gives SHARE_MEDIA.TENCENT; the JFT test shows that item 0
		// gives SINA.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		toast("分享成功.");
		SocializeEntity post = UMSocialService.posts.get(UMSocialService.posts.size() - 1);
		assertEquals(SHARE_MEDIA.TENCENT, post.platform);
		assertEquals("惠享优惠券:【海底捞(天一店)】" + CONTENT + "电子优惠券，随时随地，方便快捷！"
				+ "http://www.coupons.example/yhq/view-1.html", post.content);
	}

	@Test
	public void theCouponGoesOnlyOnABoundBankCard() throws Exception {
		login(1);
		CouponDetailActivity d = detail();
		click(d, R.id.btn_bind_card);
		// User 1 has no card yet, so the first attempt fails.
		toast("放入失败!");
		JsonObject card = new JsonObject();
		card.addProperty("uid", 1);
		card.addProperty("cardNo", "6222000011112222");
		// Added under the array's lock, like restoreState. The later success adds the coupon id to
		// this same object's coupons array, which is why it is read back from the card variable.
		synchronized (backend.cards) {
			backend.cards.add(card);
		}
		ShadowToast.reset();
		click(d, R.id.btn_bind_card);
		toast("放入成功!");
		JsonArray coupons = card.getAsJsonArray("coupons");
		assertEquals(1, coupons.size());
		assertEquals(1, coupons.get(0).getAsInt());
	}

	@Test
	public void theQrCodeHoldsCouponStoreUserAndContent() throws Exception {
		login(1);
		CouponDetailActivity d = detail();
		click(d, R.id.btn_show);
		// Logged in as user 1: coupon 1, 0, user 1, then the description.
		assertEquals("1#0#1#" + CONTENT, qrText());
	}

	@Test
	public void loggedOutCollectAsksToLogInAndShowOffersLoginOrTheQrOfUserZero() throws Exception {
		CouponDetailActivity d = detail();
		click(d, R.id.btn_store);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertOpens(d, LoginActivity.class);
		click(d, R.id.publish_commentsrl);
		assertOpens(d, LoginActivity.class);

		click(d, R.id.btn_show);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("会员使用优惠券享有抽奖特权，是否登录？", shadowOf(ask).getMessage().toString());
		// The negative button declines to log in; the QR dialog still opens, with 0 in the user
		// field.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1#0#0#" + CONTENT, qrText());

		click(d, R.id.btn_show);
		// The positive button starts LoginActivity for a result, so the intent is found with
		// getNextStartedActivityForResult rather than getNextStartedActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}
}
