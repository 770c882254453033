/*
 * Tests the e-ticket and gift card order lists with orders seeded by the order helper. The helper
 * builds records the way the backend stores them, with codes for paid orders. MineEtickets and
 * MineGifts share a tabbed list, paid-unused by default, with used and unpaid tabs. GiftDialog is
 * started for a result to give, exchange or refund pieces, and back delivers its result to the
 * list. qr decodes the QR image a dialog shows, and order(long) finds a record so the tests can
 * check backend changes.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import zju.cst.nnkou.R;
import zju.cst.nnkou.pay.PayOrderActivity;

/** MineEtickets, MineGifts and GiftDialog: the user's e-ticket and gift card orders. */
public class MineEticketsTest extends MineScreens {

	@Test
	public void theTabsAndButtonsListPaidUnusedUsedAndUnpaidOrders() throws Exception {
		int uid = newUser();
		// The arguments are user, product, pieces, status (1 paid, 0 unpaid) and used. Only
		// product 7 is a paid, unused e-ticket; paid product 10 is a gift card, so the default tab
		// shows one row.
		order(uid, 7, 2, 1, 0);
		order(uid, 6, 1, 1, 1);
		order(uid, 9, 1, 0, 0);
		order(uid, 10, 1, 1, 0);
		MineEtickets tickets = open(R.id.row_etickets);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		waitRows(list, 1);
		assertEquals("海底捞(天一店)\n海底捞双人套餐\n2027-12-31\n数量2\n兑换\n赠送\n绑定\n退单\n", texts(row(list, 0)));

		click(tickets, R.id.haveused);
		// The used tab is asserted by content because the old rows stay until the reload arrives.
		waitFor(() -> texts(row(list, 0)).contains("万达影城2D电影票"));
		assertEquals("万达影城(万达广场店)\n万达影城2D电影票\n2027-12-31\n", texts(row(list, 0)));

		click(tickets, R.id.unpaid);
		waitFor(() -> texts(row(list, 0)).contains("星巴克中杯饮品券"));
		assertEquals(1, rows(list));
		// The unpaid tab hides the chooser and gives each row pay and cancel buttons.
		assertEquals(View.GONE, tickets.findViewById(R.id.etickets_chooce).getVisibility());
		assertTrue(texts(row(list, 0)).endsWith("付款\n取消订单\n"));
	}

	@Test
	public void theGiftCardsListTheirOrdersAndCancelOne() throws Exception {
		int uid = newUser();
		order(uid, 10, 1, 1, 0);
		order(uid, 14, 1, 0, 0);
		// Product 7 is not a gift card, so only product 14 appears in the gift list's unpaid tab.
		order(uid, 7, 1, 0, 0);
		MineGifts gifts = open(R.id.row_gifts);
		ListView list = (ListView) gifts.findViewById(R.id.mine_eticket_list);
		waitRows(list, 1);
		assertTrue(texts(row(list, 0)).startsWith("好利来(老外滩店)\n好利来100元礼品卡\n"));
		click(gifts, R.id.unpaid);
		waitFor(() -> texts(row(list, 0)).contains("好利来生日蛋糕配送"));
		assertEquals(1, rows(list));
		row(list, 0).findViewById(R.id.quxiao).performClick();
		waitFor(() -> gifts.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		toast("取消订单成功");
	}

	@Test
	public void payOpensThePaymentOfTheOrderAndCancelReturnsItsPoints() throws Exception {
		int uid = newUser();
		long id = order(uid, 9, 1, 0, 0);
		JsonObject order = order(id);
		// Sets the order's points to 500 directly on the stored record; the cancel below must hand
		// these back to the user.
		order.addProperty("nbNum", 500);
		MineEtickets tickets = open(R.id.row_etickets);
		click(tickets, R.id.unpaid);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		waitFor(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.fukuan).performClick();
		waitFor(() -> shadowOf(tickets).peekNextStartedActivity() != null);
		Intent pay = shadowOf(tickets).getNextStartedActivity();
		assertEquals(PayOrderActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(id, pay.getLongExtra("orderId", 0));

		row(list, 0).findViewById(R.id.quxiao).performClick();
		toast("取消订单成功");
		waitFor(() -> tickets.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		// A cancelled order has status 2.
		assertEquals(2, order.get("status").getAsInt());
		assertEquals(500, backend.user(uid).get("point").getAsInt());
	}

	@Test
	public void giveSendsPiecesToAFriendsPhone() throws Exception {
		int friend = newUser();
		int uid = newUser();
		long id = order(uid, 7, 3, 1, 0);
		MineEtickets tickets = open(R.id.row_etickets);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		waitRows(list, 1);
		row(list, 0).findViewById(R.id.zengsong).performClick();
		GiftDialog dialog = follow(tickets);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.phone).getVisibility());
		((EditText) dialog.findViewById(R.id.phone)).setText("1390000000");
		click(dialog, R.id.add);
		// Two clicks on add pick two pieces, matching the two codes the friend receives below.
		click(dialog, R.id.add);
		click(dialog, R.id.sure);
		toast("该手机号还没有注册牛扣");
		((EditText) dialog.findViewById(R.id.phone)).setText("13900000" + friend);
		click(dialog, R.id.sure);
		toast("赠送成功");
		waitFor(dialog::isFinishing);
		back(tickets, dialog);
		waitFor(() -> texts(row(list, 0)).contains("数量1"));
		// Giving creates the next order id for the friend and moves the given codes out of the
		// original order.
		JsonObject given = order(id + 1);
		assertEquals(friend, given.get("uid").getAsInt());
		assertEquals(2, given.getAsJsonArray("codes").size());
		assertEquals(1, order(id).getAsJsonArray("codes").size());
	}

	@Test
	public void exchangeShowsTheQrOfOnePieceOrOfTheChosenPieces() throws Exception {
		int uid = newUser();
		long one = order(uid, 7, 1, 1, 0);
		long three = order(uid, 6, 3, 1, 0);
		MineEtickets tickets = open(R.id.row_etickets);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		waitRows(list, 2);
		// Rows are newest first, so row 1 is the one-piece order, which shows its QR at once
		// without a dialog.
		row(list, 1).findViewById(R.id.duihuan).performClick();
		String code = order(one).get("code").getAsString();
		// The QR holds the code Base64-encoded; decoding with flags 0 must yield the order's code.
		assertEquals(code, new String(android.util.Base64.decode(qr(ShadowDialog.getLatestDialog()), 0)));

		row(list, 0).findViewById(R.id.duihuan).performClick();
		GiftDialog dialog = follow(tickets);
		assertEquals("目前您共拥有3张，请选择您想要兑换的数量。", text(dialog, R.id.title));
		click(dialog, R.id.add);
		click(dialog, R.id.add);
		// Two adds and one minus leave a net of one added piece before sure opens the image
		// dialog.
		click(dialog, R.id.minus);
		click(dialog, R.id.sure);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof zju.cst.nnkou.coupon.ImageDialog);
		JsonArray codes = order(three).getAsJsonArray("codes");
		assertEquals(codes.get(0).getAsString(),
				new String(android.util.Base64.decode(qr(ShadowDialog.getLatestDialog()), 0)));

		row(list, 0).findViewById(R.id.tuidan).performClick();
		GiftDialog refund = follow(tickets);
		assertEquals("目前您共拥有**张，请选择您想要退单数量。", text(refund, R.id.title));
	}

	@Test
	public void theListLoadsTheNextPageOnceAtItsEndAndStartsAgainAtTheFirst() throws Exception {
		int uid = newUser();
		order(uid, 9, 1, 0, 0);
		for (int i = 0; i < 25; i++) order(uid, 6, 1, 1, 0);
		MineEtickets tickets = open(R.id.row_etickets);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		// The first page holds 20 rows out of the 25 paid ones.
		waitRows(list, 20);
		scrollToEnd(list);
		// A second drag while the next page loads must not start another load, so the list ends at
		// exactly 25 and not more.
		drag(list); // again, while the page loads
		waitRows(list, 25);
		row(list, 19).findViewById(R.id.zengsong).performClick(); // the row on top
		// Dismissing the dialog with RESULT_CANCELED still makes the list reload from its first
		// page, hence 20 rows again.
		shadowOf(tickets).receiveResult(shadowOf(tickets).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		waitRows(list, 20); // back from the dialog: the first page again
		click(tickets, R.id.unpaid);
		waitRows(list, 1);
		assertTrue(texts(row(list, 0)).contains("星巴克中杯饮品券"));
	}

	@Test
	public void aLaterPageFoundEmptyKeepsTheRowsShown() throws Exception {
		int uid = newUser();
		for (int i = 0; i < 25; i++) order(uid, 6, 1, 1, 0);
		MineEtickets tickets = open(R.id.row_etickets);
		ListView list = (ListView) tickets.findViewById(R.id.mine_eticket_list);
		waitRows(list, 20);
		int used = 0; // five are used meanwhile, so the second page is empty
		for (JsonElement e : backend.orders) {
			JsonObject o = e.getAsJsonObject();
			// Marks the user's first five orders used, so only 20 unused orders remain. For
			// example, offset 20 of those 20 returns nothing, so the second page is empty.
			if (o.get("uid").getAsInt() == uid && used++ < 5) o.addProperty("used", 1);
		}
		scrollToEnd(list);
		toast("暂无数据");
		// The empty page brings a no-data toast but does not clear the 20 rows already shown.
		assertEquals(20, rows(list));
	}

	/** A new order of the user in the shape nnkou.order.createOrder and the payment leave; its id. */
	private long order(int uid, int product, int num, int status, int used) {
		JsonObject p = backend.product(product);
		JsonObject o = new JsonObject();
		o.addProperty("uid", uid);
		o.add("productId", p.get("id"));
		o.add("title", p.get("title"));
		o.add("storeId", p.get("storeId"));
		o.addProperty("num", num);
		o.addProperty("type", 0);
		o.add("price", p.get("price"));
		// The total is price times pieces, computed as a double.
		o.addProperty("total", p.get("price").getAsDouble() * num);
		o.addProperty("nbNum", 0);
		o.addProperty("status", status);
		o.addProperty("used", used);
		o.addProperty("addTime", "2026-03-01 10:00:00");
		if (status == 1) {
			JsonArray codes = new JsonArray();
			// Each paid piece gets a 12-digit code: the uid padded to six digits, then the list
			// size times ten plus the piece index. For example, uid 5 with 3 existing orders gives
			// 000005000030 for piece 0.
			for (int i = 0; i < num; i++) codes.add(String.format("%06d%06d", uid, backend.orders.size() * 10 + i));
			o.add("codes", codes);
			// The first code doubles as the order's single code, which exchange shows for
			// one-piece orders.
			o.add("code", codes.get(0));
		}
		synchronized (backend.orders) {
			// The id is the list size plus one, assigned and added under the lock so two inserts
			// cannot share an id.
			o.addProperty("id", backend.orders.size() + 1);
			backend.orders.add(o);
		}
		return o.get("id").getAsLong();
	}

	/**
	 * Returns the order with that id, or null when none matches.
	 */
	private JsonObject order(long id) {
		for (JsonElement e : backend.orders) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The dialog started for a result has closed: its result goes back to the list. */
	private static void back(Activity list, Activity dialog) {
		// The list must have started the dialog for a result; the dialog's result code and intent
		// are delivered to it as if the dialog had closed.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** The text of the QR code the dialog shows. */
	private static String qr(Dialog dialog) throws Exception {
		// The dialog's image must be a BitmapDrawable, or the cast fails.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.image)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// ZXing reads the pixels as luminance, binarizes them and decodes the QR text; it throws
		// if no code is found.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
	}
}
