// Part of the stand-in for the app's backend: see Backend.
// The order to pay (nnkou.order.view) and its payment data for the card-payment module
// (nnkou.payment.order): the transaction is handed to the payment server stand-in (umspay), which
// marks the order paid, with its e-ticket codes, when it accepts the payment.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import umspay.UmsServer;

class PayApi {
	/** The shop's merchant number at the payment service and the key it signs orders with. */
	static final String MERCHANT_ID = "898330100000001", MERCHANT_NAME = "牛扣网";
	private static final byte[] MERCHANT_KEY = "nnkou-merchant-sign-key".getBytes(StandardCharsets.UTF_8);

	static void register(Backend b) {
		b.on("nnkou.order.view", r -> {
			JsonObject order = orderOf(b, r);
			if (order == null) return Backend.reply(Backend.FAILED, "订单不存在");
			JsonObject data = new JsonObject();
			for (String k : new String[] {"id", "title", "num", "total", "status", "codes"}) {
				if (order.has(k)) data.add(k, order.get(k));
			}
			JsonObject o = Backend.ok();
			o.add("data", data);
			return o;
		});
		b.on("nnkou.payment.order", r -> {
			JsonObject order = orderOf(b, r);
			if (order == null) return Backend.reply(Backend.FAILED, "订单不存在");
			if (order.get("status").getAsInt() != 0) return Backend.reply(Backend.FAILED, "订单已支付或已取消");
			String orderId = order.get("id").getAsString();
			String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String transId = time + orderId;
			String amt = String.valueOf(Math.round(order.get("total").getAsDouble() * 100));
			String sign = sign(transId + "|" + orderId + "|" + MERCHANT_ID + "|" + amt);
			UmsServer.get().transaction(new UmsServer.Transaction(transId, orderId, sign, MERCHANT_ID, MERCHANT_NAME,
					orderId, amt, order.get("title").getAsString(), time, () -> paid(b, order)));
			JsonObject o = Backend.ok();
			o.addProperty("transId", transId);
			o.addProperty("chrCode", orderId);
			o.addProperty("sign", sign);
			o.addProperty("merchantId", MERCHANT_ID);
			return o;
		});
	}

	/** The user's order that orderId names, or null. */
	private static JsonObject orderOf(Backend b, Backend.Request r) {
		synchronized (b.orders) {
			for (JsonElement e : b.orders) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("id").getAsString().equals(r.get("orderId")) && o.get("uid").getAsInt() == r.getInt("uid", -1)) {
					return o;
				}
			}
		}
		return null;
	}

	/** Paid: status 1 and one e-ticket code per piece. */
	private static void paid(Backend b, JsonObject order) {
		SecureRandom random = new SecureRandom();
		JsonArray codes = new JsonArray();
		int num = order.has("num") ? order.get("num").getAsInt() : 1;
		for (int i = 0; i < num; i++) {
			codes.add(String.format("%06d%06d", random.nextInt(1000000), random.nextInt(1000000)));
		}
		synchronized (b.orders) {
			order.addProperty("status", 1);
			order.add("codes", codes);
			order.add("code", codes.get(0));
		}
	}

	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(MERCHANT_KEY, "HmacSHA256"));
			return java.util.Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (java.security.GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
