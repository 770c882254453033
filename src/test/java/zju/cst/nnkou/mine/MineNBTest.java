/*
 * Tests the points screens: the balance with its income and spending log, the date-range search,
 * exchanging an order number and code for points, and the failure screen. Each test creates a
 * fresh user with newUser, seeds the backend's point log with log(), and opens the screen from the
 * Mine tab. It then checks both the screen's text and the point total the backend stored.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;

/** MineNB, MineChangeNB, ChangeNBSuccess and ChangeNBFailed: the user's 牛币. */
public class MineNBTest extends MineScreens {

	@Test
	public void theBalanceAndTheIncomeOrSpendingFilteredByDates() throws Exception {
		int uid = newUser();
		// The balance is set apart from the log entries, whose sum would be 500 - 2000 + 20 =
		// -1480. The header shows 1500, so it reads the user's point field, not a sum of the log.
		backend.user(uid).addProperty("point", 1500);
		log(uid, "卡券换购", 500, "2026-03-01 10:00:00");
		log(uid, "购买海底捞双人套餐", -2000, "2026-03-05 12:30:00");
		log(uid, "签到", 20, "2026-03-10 08:00:00");
		MineNB nb = open(R.id.row_nb);
		ListView list = (ListView) nb.findViewById(R.id.mine_nb_list);
		// The list opens on income: the two positive entries, newest first, and never the spending
		// one.
		waitRows(list, 2);
		waitFor(() -> text(nb, R.id.nbaccount).equals("您当前拥有1500个牛币"));
		assertEquals("签到 + 20牛币\n2026-03-10 08:00:00\n", texts(row(list, 0)));
		assertEquals("卡券换购 + 500牛币\n2026-03-01 10:00:00\n", texts(row(list, 1)));

		// The spending tab shows only the negative entry, written with a minus sign and its
		// absolute value.
		click(nb, R.id.pay);
		waitRows(list, 1);
		assertEquals("购买海底捞双人套餐 - 2000牛币\n2026-03-05 12:30:00\n", texts(row(list, 0)));

		click(nb, R.id.income);
		waitRows(list, 2);
		// Picker months count from 0, so 2 is the third month. With only a start date set, the
		// search is refused with a toast instead of loading.
		pick(nb, R.id.nb_start_time, 2026, 2, 1);
		click(nb, R.id.search);
		assertEquals("输入内容不能为空", ShadowToast.getTextOfLatestToast());
		pick(nb, R.id.nb_end_time, 2026, 2, 5);
		// The field shows the month counted from 1, with no zero padding.
		assertEquals("2026-3-5", text(nb, R.id.nb_end_time));
		click(nb, R.id.search);
		waitRows(list, 1);
		// The range keeps only the exchange entry, which lies inside it; the sign-in entry falls
		// after the end date.
		assertTrue(texts(row(list, 0)).startsWith("卡券换购 + 500牛币"));
	}

	@Test
	public void anOrderNumberAndCodeAreExchangedForPoints() throws Exception {
		int uid = newUser();
		// A fresh user starts at 0 points, so the success text shows 500 both as the amount
		// exchanged and as the new total.
		MineChangeNB change = open(R.id.row_change_nb);
		((EditText) change.findViewById(R.id.dindan)).setText("NK20260301001");
		((EditText) change.findViewById(R.id.change_yzm)).setText("518302");
		click(change, R.id.change_sure);
		toast("换购成功");
		ChangeNBSuccess success = follow(change);
		assertEquals("恭喜你成功兑换500牛币，你目前共拥有500牛币。", text(success, R.id.chang_success));
		// The exchange changed the backend's total too, not just the screen's text.
		assertEquals(500, backend.user(uid).get("point").getAsInt());

		// The button opens MineNB, which shows the new balance and the log entry that the backend
		// recorded for the exchange.
		click(success, R.id.go_to_see);
		MineNB nb = follow(success);
		waitFor(() -> text(nb, R.id.nbaccount).equals("您当前拥有500个牛币"));
		ListView list = (ListView) nb.findViewById(R.id.mine_nb_list);
		waitRows(list, 1);
		assertTrue(texts(row(list, 0)).startsWith("卡券换购 + 500牛币"));
	}

	@Test
	public void aWrongCodeIsRefusedAndTheFailedScreenOnlyCloses() throws Exception {
		int uid = newUser();
		MineChangeNB change = open(R.id.row_change_nb);
		((EditText) change.findViewById(R.id.dindan)).setText("NK20260301002");
		((EditText) change.findViewById(R.id.change_yzm)).setText("000000");
		click(change, R.id.change_sure);
		// A wrong code brings a toast and then ChangeNBFailed. Its button only finishes that
		// screen, and the user's points stay at 0.
		toast("订单号或验证码有误");
		ChangeNBFailed failed = follow(change);
		click(failed, R.id.change_nb_sure);
		assertTrue(failed.isFinishing());
		assertEquals(0, backend.user(uid).get("point").getAsInt());
	}

	/**
	 * Appends a point log entry to the backend for that user. type is 1 for gains and 2 otherwise,
	 * so a point of 0 would count as spending. The add happens under the list's own lock, as
	 * newUser does for users.
	 */
	private void log(int uid, String item, int point, String dateTime) {
		JsonObject log = new JsonObject();
		log.addProperty("uid", uid);
		log.addProperty("item", item);
		log.addProperty("point", point);
		log.addProperty("type", point > 0 ? 1 : 2);
		log.addProperty("dateTime", dateTime);
		synchronized (backend.pointLog) {
			backend.pointLog.add(log);
		}
	}

	/** The user taps the date field and sets a date (month from 0) in the picker. */
	private static void pick(Activity a, int field, int year, int month, int day) {
		click(a, field);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		// Confirming the picker queues the date callback, and idling the main looper runs it, so
		// the field holds the new date before the caller reads it.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
