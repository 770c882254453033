/*
 * Covers the product detail screen: its rendered fields, and where the buy, collect, comment and
 * store rows lead depending on who is logged in. Tests reach a detail either from the gift card
 * list or directly through detail(id, title, type), and switch users with login. They check the
 * next started intent or the latest toast. The collect test also reads backend.collects to confirm
 * the record was kept.
 */
package zju.cst.nnkou.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.coupon.CommentActivity;
import zju.cst.nnkou.coupon.CommentListActivity;
import zju.cst.nnkou.coupon.ShopListActivity;
import zju.cst.nnkou.home.HomeActivity;
import zju.cst.nnkou.mine.LoginActivity;
import zju.cst.nnkou.mine.VerifyTelActivity;
import zju.cst.nnkou.order.CommitOrderActivity;

/** A product's detail, collecting it, its comment and store rows, buying it. */
public class GiftCardDetailTest extends EticketTest {

	/**
	 * Consumes the next started intent and returns its class name; if nothing was started,
	 * getComponent is called on null.
	 */
	private static String started(android.app.Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void detailShowsTheProductAndBuyingAsksToLogInFirst() {
		HomeActivity home = home();
		click(home, R.id.giftcard);
		GiftCardListActivity list = follow(home);
		tap(rows(list, 3), 0);
		GiftCardDetailActivity d = follow(list);
		waitFor(() -> text(d, R.id.price).length() > 0);
		assertEquals("好利来100元礼品卡", text(d, R.id.title));
		// The price text ends with two spaces. productdetail shows the original price, and the
		// next assertion checks it is drawn with a strike-through.
		assertEquals("￥95  ", text(d, R.id.price));
		assertEquals("￥100", text(d, R.id.productdetail));
		assertTrue((((TextView) d.findViewById(R.id.productdetail)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals("好利来100元礼品卡", text(d, R.id.shopname));
		assertEquals("有效期:2026-01-01至2027-12-31", text(d, R.id.date));
		assertEquals("购买:40人", text(d, R.id.buynumber));
		assertEquals("可使用门店（1家）", text(d, R.id.mendian));
		assertTrue(text(d, R.id.priductdetail).length() > 0);

		click(d, R.id.buybutton);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(d));
	}

	@Test
	public void buyingOpensTheOrderFormOnlyForAVerifiedPhone() throws Exception {
		// With user 3 logged in, buying leads to VerifyTelActivity with a toast. After switching
		// to user 1 on the same detail, buying opens the order form.
		login(3);
		GiftCardDetailActivity d = detail(10, "好利来100元礼品卡", 0);
		click(d, R.id.buybutton);
		assertEquals(VerifyTelActivity.class.getName(), next(d).getClass().getName());
		assertEquals("为方便您获取验证码，请先绑定手机号", ShadowToast.getTextOfLatestToast());

		login(1);
		click(d, R.id.buybutton);
		// The order form starts only after the click's request returns, so the test waits before
		// consuming the intent.
		waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent order = shadowOf(d).getNextStartedActivity();
		assertEquals(CommitOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(95.0, order.getDoubleExtra("price", 0), 0);
		assertEquals(10, order.getIntExtra("id", 0));
		assertEquals(0, order.getIntExtra("type", -1));
		assertEquals("好利来100元礼品卡", order.getStringExtra("title"));
		// storeTitle carries a store's name rather than the product title.
		assertEquals("好利来(老外滩店)", order.getStringExtra("storeTitle"));

		// a product the server no longer has: buying it opens no order form
		GiftCardDetailActivity gone = launch(new Intent(d, GiftCardDetailActivity.class).putExtra("id", 99));
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// Clearing the toasts makes the next wait pass only on a new toast from the buy click.
		ShadowToast.reset();
		click(gone, R.id.buybutton);
		waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
	}

	@Test
	public void collectAndTheCommentAndStoreRows() throws Exception {
		GiftCardDetailActivity d = detail(7, "海底捞双人套餐", 0);
		// Logged out, the comment row and the collect button both start LoginActivity; collect
		// also shows the login toast.
		click(d, R.id.myCommentItem);
		assertEquals(LoginActivity.class.getName(), started(d));
		click(d, R.id.btn_store);
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started(d));

		login(1);
		click(d, R.id.btn_store);
		waitFor(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		boolean kept = false;
		// Iterates while holding the list's monitor.
		synchronized (backend.collects) {
			for (JsonElement e : backend.collects) {
				JsonObject c = e.getAsJsonObject();
				// ORs over every record, so any matching one suffices. The stored type is 1 even
				// though the detail was opened with type 0.
				kept |= c.get("uid").getAsInt() == 1 && c.get("id").getAsInt() == 7 && c.get("type").getAsInt() == 1;
			}
		}
		assertTrue(kept);

		click(d, R.id.myCommentItem);
		Intent mine = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(7, mine.getIntExtra("id", 0));
		click(d, R.id.otherCommentItem);
		Intent others = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), others.getComponent().getClassName());
		assertEquals(7, others.getIntExtra("id", 0));

		click(d, R.id.mendianItem);
		ShopListActivity shops = follow(d);
		// The store list fills asynchronously: the test waits for one store, then asserts the
		// other.
		waitFor(() -> texts(shops.getWindow().getDecorView()).contains("海底捞(印象城店)"));
		assertTrue(texts(shops.getWindow().getDecorView()).contains("海底捞(天一店)"));
	}
}
