/*
 * Tests the bank card screens of a new user: the card list BindBank, AddBankCard, BankElement and
 * BankDetail. Adding a card goes list footer → number entry → bank check → commit → detail. The
 * detail test seeds a card straight into backend.cards with two coupon ids. It deletes one coupon
 * and then the card, and checks the backend after each step. assertCard is shared by all three
 * card screens. card finds a user's card in the backend.
 */
package zju.cst.nnkou.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import zju.cst.nnkou.R;

/** BindBank, AddBankCard, BankElement and BankDetail: the user's bank cards and their coupons. */
public class BindBankTest extends MineScreens {
	/**
	 * The one card number the tests use; its bank name and logo are asserted by assertCard.
	 */
	private static final String ICBC = "6222021234567890123";

	@Test
	public void aCardIsAddedFromTheListsFooterAndShownWithItsBank() throws Exception {
		int uid = newUser();
		BindBank banks = open(R.id.row_bank);
		waitFor(() -> banks.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		ListView list = (ListView) banks.findViewById(R.id.mine_bank_list);
		// With no cards, the position just past the headers is the add-card footer, so clicking
		// that view opens AddBankCard.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		AddBankCard add = follow(banks);
		((EditText) add.findViewById(R.id.bankcode)).setText(ICBC);
		click(add, R.id.next);
		// The number is checked asynchronously, so the test waits for the started BankElement
		// before following it.
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);

		BankElement element = follow(add);
		assertCard(element);
		click(element, R.id.bank_commit);
		toast("银行卡添加成功");
		BankDetail detail = follow(element);
		assertCard(detail);
		waitFor(() -> detail.findViewById(R.id.tg_no_data).getVisibility() == View.VISIBLE);
		JsonObject card = card(uid);
		assertEquals("中国工商银行", card.get("cardName").getAsString());
		assertEquals(0, card.getAsJsonArray("coupons").size());
	}

	@Test
	public void aNumberOfNoKnownBankIsRefused() throws Exception {
		int uid = newUser();
		AddBankCard add = launch(AddBankCard.class);
		((EditText) add.findViewById(R.id.bankcode)).setText("6011000990139424");
		click(add, R.id.next);
		toast("银行卡无效");
		// No screen was started and no card was saved.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertNull(card(uid));
	}

	@Test
	public void theDetailShowsTheCardsCouponsDeletesOneThenTheCard() throws Exception {
		int uid = newUser();
		JsonObject card = new JsonObject();
		card.addProperty("uid", uid);
		card.addProperty("cardNo", ICBC);
		card.addProperty("cardName", "中国工商银行");
		card.addProperty("img", "http://upload.shop.example/images/bank/icbc.png");
		JsonArray coupons = new JsonArray();
		coupons.add(1);
		coupons.add(3);
		card.add("coupons", coupons);
		// Adds under the list's own monitor, the same lock the order and collect helpers take, so
		// the addition does not interleave with other code locking backend.cards.
		synchronized (backend.cards) {
			backend.cards.add(card);
		}
		BindBank banks = open(R.id.row_bank);
		ListView cards = (ListView) banks.findViewById(R.id.mine_bank_list);
		waitRows(cards, 1);
		// A row's TextViews joined with newlines: bank name, number and an empty trailing field.
		assertEquals("中国工商银行\n" + ICBC + "\n", texts(row(cards, 0)));
		// Item positions are offset by the list's header count, while row indexes are not.
		cards.performItemClick(row(cards, 0), cards.getHeaderViewsCount(), 0);

		BankDetail detail = follow(banks);
		assertCard(detail);
		ListView list = (ListView) detail.findViewById(R.id.bank_yhqs_list);
		waitRows(list, 2);
		View second = row(list, 1);
		assertTrue(texts(second).startsWith("丝芙兰(世纪东方店)\n丝芙兰满300减50\n"));
		// Position 2 is one past row index 1. The long-press reveals that row's delete button,
		// which is clicked next.
		list.getOnItemLongClickListener().onItemLongClick(list, second, 2, 0);
		second.findViewById(R.id.delete).performClick();
		toast("删除成功");
		waitRows(list, 1);
		// The backend removed coupon 3 from the same JsonArray seeded above, so the local
		// reference shows the result; coupon 1 remains.
		assertEquals(1, coupons.size());
		assertEquals(1, coupons.get(0).getAsInt());

		click(detail, R.id.right_relative);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		waitFor(detail::isFinishing);
		// Deleting the card closes the detail and starts BindBank again.
		assertEquals(BindBank.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertNull(card(uid));
	}

	/** The screen shows the bank, the number and the bank's logo. */
	private static void assertCard(android.app.Activity a) {
		assertEquals("中国工商银行", ((TextView) a.findViewById(R.id.bank_name)).getText().toString());
		assertEquals(ICBC, ((TextView) a.findViewById(R.id.bank_code)).getText().toString());
		ImageView logo = (ImageView) a.findViewById(R.id.bank_img);
		// The logo's tag carries the image URL it was loaded from; the drawable arrives later,
		// hence the wait.
		assertEquals("http://upload.shop.example/images/bank/icbc.png", logo.getTag());
		waitFor(() -> logo.getDrawable() != null);
	}

	/**
	 * Returns the first card whose uid matches, or null when the user has none, which the tests
	 * use to check that nothing was saved.
	 */
	private JsonObject card(int uid) {
		for (JsonElement e : backend.cards) {
			if (e.getAsJsonObject().get("uid").getAsInt() == uid) return e.getAsJsonObject();
		}
		return null;
	}
}
