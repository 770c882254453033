package zju.cst.nnkou.pay;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanvilio.umspay.activity.MainActivity;
import com.lanvilio.umspay.activity.UmsUserMode;
import com.lanvilio.umspay.user.adpater.UmsUser;
import com.lanvilio.umspay.sax.SaxHandler;
import com.lanvilio.umspay.util.Info;
import com.lanvilio.umspay.util.UmsGlobalInfo;
import com.lanvilio.umspay.util.UmsInfoClass;

import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import umspay.UmsServer;
import zju.cst.nnkou.AppTest;
import zju.cst.nnkou.R;

/** Base of the payment tests: the payment server stand-in, an order to pay, the module's keyboard. */
@Config(shadows = ShadowXml.class)
public abstract class PayTest extends AppTest {
	protected UmsServer ums;
	/** The order's screen, which started the module. */
	protected ActivityController<PayOrderActivity> merchant;
	private static long nextOrder = 9000;

	@Before
	public void startPayment() {
		ums = UmsServer.get();
		ums.pays(false);
		// the module keeps its state in static fields, as a fresh process would have them
		UmsInfoClass.umsLogIn = null;
		UmsGlobalInfo.checkbutton = true;
		UmsGlobalInfo.netResult = null;
		Info.noteflag = false;
		Info.pluginSerialNo = -1;
		Info.dialogYN = null;
		Info.activities.clear();
		Info.mainActivities.clear();
		SaxHandler.listitem.clear();
	}

	/** A new unpaid order of the logged-in seed user 1, open on PayOrderActivity. */
	protected PayOrderActivity order(String title, int num, double total) throws Exception {
		login(1);
		JsonObject o = new JsonObject();
		o.addProperty("id", ++nextOrder);
		o.addProperty("uid", 1);
		o.addProperty("title", title);
		o.addProperty("num", num);
		o.addProperty("total", total);
		o.addProperty("status", 0);
		synchronized (backend.orders) {
			backend.orders.add(o);
		}
		merchant = Robolectric.buildActivity(PayOrderActivity.class, new Intent(
				org.robolectric.RuntimeEnvironment.getApplication(), PayOrderActivity.class).putExtra("orderId", nextOrder))
				.setup();
		PayOrderActivity pay = merchant.get();
		waitFor(() -> pay.findViewById(R.id.pay).getVisibility() == View.VISIBLE);
		return pay;
	}

	protected JsonObject lastOrder() {
		return backend.orders.get(backend.orders.size() - 1).getAsJsonObject();
	}

	/** Pays with the module: its pay home, once the order check has opened it. */
	protected static ActivityController<MainActivity> payHome(PayOrderActivity pay) {
		click(pay, R.id.pay);
		waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(pay).getNextStartedActivity()).setup();
	}

	/** The account centre, logged in on the login screen the pay home's user centre opens. */
	protected static UmsUser userCentre(MainActivity main, String name, String password) {
		click(main, R.id.re_yonghu);
		UmsUserMode login = next(main);
		((EditText) login.findViewById(R.id.et_user)).setText(name);
		click(login, R.id.et_mima);
		type(password);
		click(login, R.id.ig_btn_icon12);
		return next(login);
	}

	/** The result the module handed back to the order's screen (its payCode), delivered to it. */
	protected String handedBack() {
		Intent back = shadowOf(merchant.get()).getNextStartedActivity();
		merchant.newIntent(back);
		return back.getStringExtra("payCode");
	}

	/** The screen the given one starts next, once it has started it. */
	protected static <T extends Activity> T next(Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from);
	}

	/** Types on the module's keyboard (digits) and confirms. */
	protected static void type(String digits) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (char c : digits.toCharArray()) {
			key(d.getWindow().getDecorView(), String.valueOf(c)).performClick();
		}
		d.findViewById(R.id.btn_enter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View key(View v, String text) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = key(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The message of the module's dialog shown last, once one is showing. */
	protected static String dialog() {
		waitFor(() -> Info.dialogYN != null && Info.dialogYN.isShowing());
		return ((TextView) Info.dialogYN.findViewById(R.id.tv_tishi)).getText().toString();
	}

	/** Clicks a button of the module's dialog shown last. */
	protected static void answer(int button) {
		Info.dialogYN.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		assertNotNull(v);
		return v.getText().toString();
	}
}
