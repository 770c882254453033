/*
 * Tests the order form: quantity limits, prices, the 牛币 discount, commit into backend.orders and
 * the payment screen it opens. A Before method logs in user 1 and remembers the balance; an After
 * method puts it back, since some tests spend points through the backend. useNB ticks the box and
 * appends digits through the Editable, so the form reacts as it does to typing. From the numbers
 * used, 100 牛币 take 1 yuan off: 3000 take 30 yuan off 168.
 */
package zju.cst.nnkou.eticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.HomeActivity;
import zju.cst.nnkou.order.CommitOrderActivity;
import zju.cst.nnkou.pay.PayOrderActivity;

/** The order form, the order it creates and the payment screen it opens. */
public class CommitOrderTest extends EticketTest {
	/**
	 * User 1's balance at the start, restored after each test and used to build the expected
	 * texts.
	 */
	private int points;

	@Before
	public void logIn() throws Exception {
		login(1);
		points = backend.user(1).get("point").getAsInt();
	}

	@After
	public void givePointsBack() {
		backend.user(1).addProperty("point", points);
	}

	private static EditText edit(CommitOrderActivity o, int id) {
		return (EditText) o.findViewById(id);
	}

	/** Ticks the 牛币 box and types the amount, as the keyboard does. */
	private static void useNB(CommitOrderActivity o, String nb) {
		click(o, R.id.checkbox_nb);
		// Appending through the Editable fires the form's text watcher just as keyboard input
		// does; setText is used elsewhere to replace the content outright.
		edit(o, R.id.nb_num_et).getText().append(nb);
	}

	private JsonObject lastOrder() {
		synchronized (backend.orders) {
			// The newest order, the one commit just created; read under the array's lock.
			return backend.orders.get(backend.orders.size() - 1).getAsJsonObject();
		}
	}

	@Test
	public void commitCreatesTheOrderAndOpensItsPayment() {
		HomeActivity home = home();
		click(home, R.id.eticket);
		EticketListActivity list = follow(home);
		tap(rows(list, 4), 1);
		GiftCardDetailActivity d = follow(list);
		waitFor(() -> text(d, R.id.price).length() > 0);
		CommitOrderActivity o = orderForm(d);
		assertEquals("海底捞双人套餐", text(o, R.id.title));
		assertEquals("海底捞(天一店)", text(o, R.id.storeTitle));
		assertEquals("您目前拥有" + points + "个牛币", text(o, R.id.have_nb));
		assertEquals(View.GONE, o.findViewById(R.id.fp).getVisibility());
		click(o, R.id.add);
		assertEquals("2", text(o, R.id.count));
		// Two items at 168 give 336, and with no 牛币 the amount to pay is the same.
		assertEquals("￥336", text(o, R.id.prices));
		assertEquals("￥336", text(o, R.id.pay));

		click(o, R.id.commit);
		PayOrderActivity pay = next(o);
		// The form finishes as the payment screen opens, and the new order's id travels as the
		// long extra orderId.
		assertTrue(o.isFinishing());
		JsonObject order = lastOrder();
		assertEquals(order.get("id").getAsLong(), pay.getIntent().getLongExtra("orderId", 0));
		assertEquals(1, order.get("uid").getAsInt());
		assertEquals(7, order.get("productId").getAsInt());
		assertEquals(2, order.get("num").getAsInt());
		assertEquals(336.0, order.get("total").getAsDouble(), 0);
		assertEquals(0, order.get("nbNum").getAsInt());
		assertEquals(0, order.get("status").getAsInt());
		// nbNum is 0, so the balance is untouched.
		assertEquals(points, backend.user(1).get("point").getAsInt());
	}

	@Test
	public void theOrderPaidPartlyWithNiuBiShowsOnThePaymentScreen() {
		CommitOrderActivity o = orderForm(detail(7, "海底捞双人套餐", 0));
		useNB(o, "3000");
		// 3000 牛币 take 30 yuan off, so 168 - 30 = 138 is left to pay; the payment screen shows it
		// with two decimals.
		assertEquals("(可抵用30元)", text(o, R.id.nb_money_tv));
		assertEquals("￥138", text(o, R.id.pay));
		click(o, R.id.commit);
		PayOrderActivity pay = next(o);
		waitFor(() -> text(pay, R.id.prices).length() > 0);
		assertEquals("海底捞双人套餐", text(pay, R.id.productTitle));
		assertEquals("1", text(pay, R.id.num));
		assertEquals("￥138.00", text(pay, R.id.prices));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.pay).getVisibility());

		assertEquals(3000, lastOrder().get("nbNum").getAsInt());
		// The server deducted the points and logged -3000 with type 2 and the product's title.
		assertEquals(points - 3000, backend.user(1).get("point").getAsInt());
		JsonObject log;
		synchronized (backend.pointLog) {
			log = backend.pointLog.get(backend.pointLog.size() - 1).getAsJsonObject();
		}
		assertEquals(1, log.get("uid").getAsInt());
		assertEquals(-3000, log.get("point").getAsInt());
		assertEquals(2, log.get("type").getAsInt());
		assertEquals("购买海底捞双人套餐", log.get("item").getAsString());
	}

	@Test
	public void theQuantityStaysBetweenOneAndThreeDigits() {
		CommitOrderActivity o = orderForm(detail(9, "星巴克中杯饮品券", 0));
		// Minus at a count of 1 does nothing, so one item at 25 remains.
		click(o, R.id.minus);
		assertEquals("1", text(o, R.id.count));
		assertEquals("￥25.0", text(o, R.id.pay));
		edit(o, R.id.count).setText("123");
		edit(o, R.id.count).getText().append("4");
		// A fourth digit is refused with a toast and the text stays 123, so the price is 123 x 25
		// = 3075.
		assertEquals("最多支持三位数字", ShadowToast.getTextOfLatestToast());
		assertEquals("123", text(o, R.id.count));
		assertEquals("￥3075", text(o, R.id.prices));
		edit(o, R.id.count).setText("0");
		// Minus at 0 leaves 0; the count does not go below zero.
		click(o, R.id.minus);
		assertEquals("0", text(o, R.id.count));
		edit(o, R.id.count).setText("");
		int orders = backend.orders.size();
		// An empty count stops the commit before any order is sent.
		click(o, R.id.commit);
		assertEquals("商品数量不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, backend.orders.size());
	}

	@Test
	public void niuBiAreCappedByThePointsAndTheTotalAndStartAt2000() {
		CommitOrderActivity o = orderForm(detail(9, "星巴克中杯饮品券", 0));
		useNB(o, String.valueOf(points + 1));
		// One more than the balance triggers a toast naming the balance and clears the field.
		assertEquals("对不起，您剩下的牛币数量为" + points, ShadowToast.getTextOfLatestToast());
		assertEquals("", text(o, R.id.nb_num_et));
		edit(o, R.id.nb_num_et).getText().append("2600");
		// 2600 would take 26 yuan off a 25 yuan total, so a toast names the total; the field is
		// cleared too, as the later text of 100 shows.
		assertEquals("此次共需支付￥25.0", ShadowToast.getTextOfLatestToast());
		edit(o, R.id.nb_num_et).getText().append("100");
		edit(o, R.id.nb_num_et).getText().insert(0, "9"); // 9100, past the points
		// The 9100 edit is undone, and the field keeps the 100 it held before.
		assertEquals("100", text(o, R.id.nb_num_et));
		edit(o, R.id.nb_num_et).getText().replace(0, 3, "1999");
		int orders = backend.orders.size();
		click(o, R.id.commit);
		// 1999 is below the 2000 minimum, so commit is refused and no order is made.
		assertEquals("牛币2000起用", ShadowToast.getTextOfLatestToast());
		assertEquals(orders, backend.orders.size());
		click(o, R.id.checkbox_nb);
		// Unticking the box empties the field and puts the full price back.
		assertEquals("", text(o, R.id.nb_num_et));
		assertEquals("￥25", text(o, R.id.pay));
		click(o, R.id.add);
		useNB(o, "3000");
		// Two items cost 50, and 3000 牛币 take 30 off, leaving 20.
		assertEquals("￥20", text(o, R.id.pay));
		click(o, R.id.minus); // the 30 yuan of 牛币 no longer fit the 25 yuan
		assertEquals("", text(o, R.id.nb_num_et));
		// Back to one item at 25, the 30 yuan no longer fit, so the 牛币 are dropped and the full 25
		// is due.
		assertEquals("￥25", text(o, R.id.pay));
	}

	@Test
	public void aCommaLocaleTakesAFractionalPriceAndNiuBi() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			CommitOrderActivity o = launch(new Intent(RuntimeEnvironment.getApplication(), CommitOrderActivity.class)
					.putExtra("price", 12.5));
			waitFor(() -> text(o, R.id.have_nb).length() > 0);
			click(o, R.id.add);
			click(o, R.id.add);
			// Two taps take the count from 1 to 3, and 3 x 12.5 = 37.5 is formatted with the
			// German decimal comma.
			assertEquals("￥37,5", text(o, R.id.prices));
			useNB(o, "2050");
			// 2050 牛币 take 20.5 yuan off, so 37.5 - 20.5 = 17 is left to pay.
			assertEquals("￥17", text(o, R.id.pay));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void theServerRefusesAnOrderForTooFewPoints() {
		CommitOrderActivity o = orderForm(detail(7, "海底捞双人套餐", 0));
		// The form still holds the older, larger balance, but the server checks the current one
		// and refuses. No order is made and the balance stays at 1500.
		backend.user(1).addProperty("point", 1500); // spent elsewhere since the form opened
		useNB(o, "2000");
		int orders = backend.orders.size();
		click(o, R.id.commit);
		waitFor(() -> "提交订单失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(orders, backend.orders.size());
		assertEquals(1500, backend.user(1).get("point").getAsInt());
	}

	@Test
	public void aDeliveredProductTakesTheAddress() {
		CommitOrderActivity o = orderForm(detail(13, "同城鲜花速递", 1));
		// A product of type 1 shows the fp address block with the user's phone filled in; the
		// order records type 1 and the address fields that were typed.
		assertEquals(View.VISIBLE, o.findViewById(R.id.fp).getVisibility());
		assertEquals("13800000001", text(o, R.id.teltext_content));
		edit(o, R.id.nametext_content).setText("小牛");
		edit(o, R.id.addrtext_content).setText("海曙区中山西路1号");
		edit(o, R.id.codetext_content).setText("315000");
		click(o, R.id.commit);
		next(o);
		JsonObject order = lastOrder();
		assertEquals(13, order.get("productId").getAsInt());
		assertEquals(1, order.get("type").getAsInt());
		assertEquals("小牛", order.get("contact").getAsString());
		assertEquals("海曙区中山西路1号", order.get("address").getAsString());
		assertEquals("315000", order.get("postcode").getAsString());
		assertEquals("13800000001", order.get("tel").getAsString());
	}
}
