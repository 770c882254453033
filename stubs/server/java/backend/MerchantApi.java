// Part of the stand-in for the app's backend: see Backend. The merchant's tools: the merchant's
// stores and their products, the e-ticket codes of paid orders looked up and used there, scanned
// coupons checked and their amounts uploaded, and the records of those uses (seed/merchant.json
// plus what useCode and qr.upload record).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class MerchantApi {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

	static void register(final Backend b) {
		// storeId, productId, code (the code used, "" for a coupon), amount, time (yyyy-MM-dd HH:mm)
		final JsonArray records = Backend.seed("merchant.json").getAsJsonArray("records");

		b.on("nnkou.u.chainShop", r -> {
			List<Integer> stores = storesOf(b, r.getInt("uid", 0));
			if (stores.isEmpty()) return Backend.reply(Backend.FAILED, "您还没有店铺");
			JsonArray data = new JsonArray();
			for (int id : stores) {
				JsonArray products = new JsonArray();
				for (JsonElement e : b.catalog.getAsJsonArray("products")) {
					JsonObject p = e.getAsJsonObject();
					if (p.get("storeId").getAsInt() == id) {
						JsonObject q = new JsonObject();
						q.add("id", p.get("id"));
						q.add("type", p.get("productType"));
						q.add("title", p.get("title"));
						products.add(q);
					}
				}
				JsonObject d = new JsonObject();
				d.addProperty("storeId", String.valueOf(id));
				d.add("storeName", b.store(id).get("title"));
				d.add("data", products);
				data.add(d);
			}
			JsonObject o = Backend.ok();
			o.add("data", data);
			return o;
		});

		b.on("nnkou.u.businessList", r -> {
			List<Integer> stores = storesOf(b, r.getInt("uid", 0));
			LocalDate from = r.has("startDate") ? LocalDate.parse(r.get("startDate").trim(), DAY) : null;
			LocalDate to = r.has("finishDate") ? LocalDate.parse(r.get("finishDate").trim(), DAY) : null;
			List<JsonObject> found = new ArrayList<JsonObject>();
			synchronized (records) {
				for (JsonElement e : records) {
					JsonObject rec = e.getAsJsonObject();
					int store = rec.get("storeId").getAsInt();
					JsonObject p = b.product(rec.get("productId").getAsInt());
					LocalDate day = LocalDate.parse(rec.get("time").getAsString().substring(0, 10));
					if (stores.contains(store) && r.getInt("storeId", store) == store
							&& r.getInt("productId", p.get("id").getAsInt()) == p.get("id").getAsInt()
							&& r.getInt("type", p.get("productType").getAsInt()) == p.get("productType").getAsInt()
							&& (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
						JsonObject d = new JsonObject();
						d.add("storeName", b.store(store).get("title"));
						d.add("productTitle", p.get("title"));
						d.add("code", rec.get("code"));
						d.add("amount", rec.get("amount"));
						d.add("time", rec.get("time"));
						d.add("type", p.get("productType"));
						found.add(d);
					}
				}
			}
			found.sort((x, y) -> y.get("time").getAsString().compareTo(x.get("time").getAsString()));
			JsonArray items = new JsonArray();
			for (JsonObject d : found) items.add(d);
			return Backend.page(items, r);
		});

		b.on("nnkou.u.detailByCode", r -> {
			String[] pieces = r.get("code").split(",");
			JsonObject order = orderOf(b, pieces[0]);
			JsonObject refused = refusal(b, records, order, pieces, r);
			if (refused != null) return refused;
			BigDecimal price = new BigDecimal(order.get("price").getAsString());
			JsonObject o = Backend.ok();
			o.add("storeTitle", b.store(order.get("storeId").getAsInt()).get("title"));
			o.add("eticketTitle", order.get("title"));
			o.addProperty("price", amount(price));
			o.addProperty("num", pieces.length);
			o.addProperty("money", amount(price.multiply(new BigDecimal(pieces.length))));
			return o;
		});

		b.on("nnkou.u.useCode", r -> {
			String[] pieces = r.get("code").split(",");
			JsonObject order = orderOf(b, pieces[0]);
			JsonObject refused = refusal(b, records, order, pieces, r);
			if (refused != null) return refused;
			BigDecimal money = new BigDecimal(order.get("price").getAsString()).multiply(new BigDecimal(pieces.length));
			record(records, order.get("storeId").getAsInt(), order.get("productId").getAsInt(), r.get("code"), amount(money));
			synchronized (b.orders) {
				boolean all = true;
				for (JsonElement c : codesOf(order)) all &= used(records, c.getAsString());
				if (all) order.addProperty("used", 1);
			}
			return Backend.reply(Backend.OK, "使用成功");
		});

		b.on("nnkou.qr.ismyyhq", r -> {
			JsonObject p = myCoupon(b, r);
			return p == null ? Backend.reply(Backend.FAILED, "您只能扫本店的优惠券") : Backend.ok();
		});

		b.on("nnkou.qr.upload", r -> {
			JsonObject p = myCoupon(b, r);
			if (p == null) return Backend.reply(Backend.FAILED, "您只能扫本店的优惠券");
			String money = amount(new BigDecimal(r.get("money").trim()));
			record(records, p.get("storeId").getAsInt(), p.get("id").getAsInt(), "", money);
			return Backend.reply(Backend.OK, "交易成功，金额￥" + money);
		});
	}

	/** The stores the user runs (users.json "stores"), none for an ordinary user. */
	private static List<Integer> storesOf(Backend b, int uid) {
		List<Integer> ids = new ArrayList<Integer>();
		JsonObject u = b.user(uid);
		if (u != null && u.has("stores")) {
			for (JsonElement e : u.getAsJsonArray("stores")) ids.add(e.getAsInt());
		}
		return ids;
	}

	/** The coupon (product type 0) that yhqid names when it belongs to one of scannerid's stores. */
	private static JsonObject myCoupon(Backend b, Backend.Request r) {
		JsonObject p = b.product(r.getInt("yhqid", 0));
		if (p == null || p.get("productType").getAsInt() != 0
				|| !storesOf(b, r.getInt("scannerid", 0)).contains(p.get("storeId").getAsInt())) {
			return null;
		}
		return p;
	}

	private static JsonArray codesOf(JsonObject order) {
		if (order.has("codes")) return order.getAsJsonArray("codes");
		JsonArray one = new JsonArray();
		one.add(order.get("code"));
		return one;
	}

	/** The paid order one of whose e-ticket codes is code, or null. */
	private static JsonObject orderOf(Backend b, String code) {
		synchronized (b.orders) {
			for (JsonElement e : b.orders) {
				JsonObject o = e.getAsJsonObject();
				if (o.get("status").getAsInt() != 1 || !o.has("code")) continue;
				for (JsonElement c : codesOf(o)) {
					if (c.getAsString().equals(code)) return o;
				}
			}
		}
		return null;
	}

	/**
	 * Why the user can't use the pieces (one e-ticket code, or several of one order joined by ","
	 * as nnkou.u.showCode gives them): used already, unknown, or sold by another shop; else null.
	 */
	private static JsonObject refusal(Backend b, JsonArray records, JsonObject order, String[] pieces, Backend.Request r) {
		for (String piece : pieces) {
			if (used(records, piece)) return Backend.reply(Backend.FAILED, "该验证码已使用");
			if (order == null || !codesOf(order).contains(new JsonPrimitive(piece))) {
				return Backend.reply(Backend.FAILED, "验证码不存在");
			}
		}
		if (!storesOf(b, r.getInt("uid", 0)).contains(order.get("storeId").getAsInt())) {
			return Backend.reply(Backend.FAILED, "该验证码不是本店的电子票");
		}
		return null;
	}

	/** Whether a record holds the e-ticket code (a record's code may join several). */
	private static boolean used(JsonArray records, String code) {
		synchronized (records) {
			for (JsonElement e : records) {
				for (String c : e.getAsJsonObject().get("code").getAsString().split(",")) {
					if (c.length() > 0 && c.equals(code)) return true;
				}
			}
		}
		return false;
	}

	private static void record(JsonArray records, int storeId, int productId, String code, String amount) {
		JsonObject rec = new JsonObject();
		rec.addProperty("storeId", storeId);
		rec.addProperty("productId", productId);
		rec.addProperty("code", code);
		rec.addProperty("amount", amount);
		rec.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		synchronized (records) {
			records.add(rec);
		}
	}

	/** A sum as people write it: 168, 236.5. */
	private static String amount(BigDecimal value) {
		return value.stripTrailingZeros().toPlainString();
	}
}
