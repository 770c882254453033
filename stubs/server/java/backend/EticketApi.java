// Part of the stand-in for the app's backend: see Backend. E-tickets, gift cards, local
// delivery and ordering.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class EticketApi {
	static void register(final Backend b) {
		b.on("nnkou.eticket.detail", r -> {
			JsonObject p = b.product(r.getInt("id", 0));
			if (p == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray stores = b.storesOf(p, r);
			JsonObject o = Backend.ok();
			for (String k : new String[] {"title", "startDate", "finishDate", "content"}) o.add(k, p.get(k));
			for (String k : new String[] {"price", "originalPrice", "buyedNum"}) o.addProperty(k, p.get(k).getAsString());
			o.addProperty("avePay", p.get("avgPay").getAsString());
			o.add("storeTitle", b.store(p.get("storeId").getAsInt()).get("title"));
			o.addProperty("is_anytime_supported", "1");
			o.addProperty("is_overtime_supported", "1");
			o.addProperty("itemCount", stores.size());
			o.add("data", stores);
			return o;
		});
		// productType 1 e-tickets, 2 gift cards, 3 local delivery
		b.on("nnkou.eticket.EticketScroll3", r -> banner(b, 1));
		b.on("nnkou.eticket.list", r -> Backend.page(list(b, 1, r), r));
		b.on("nnkou.prizecard.prizeCardScroll3", r -> banner(b, 2));
		b.on("nnkou.prizecard.list", r -> Backend.page(list(b, 2, r), r));
		b.on("nnkou.localdispatch.LocaldispatchScroll3", r -> banner(b, 3));
		b.on("nnkou.localdispatch.list", r -> Backend.page(list(b, 3, r), r));
		b.on("nnkou.u.point", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			JsonObject o = Backend.ok();
			o.add("point", u.get("point"));
			return o;
		});
		b.on("nnkou.u.isVerifyMbl", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			JsonObject o = Backend.ok();
			o.addProperty("isVerifyMbl", u.get("mobile").isJsonNull() ? "0" : "1");
			return o;
		});
		b.on("nnkou.order.createOrder", r -> createOrder(b, r));
	}

	/** A product of the lists: its fields under the names of EticketInfo, GiftCardInfo, ExpressInfo. */
	private static JsonObject item(Backend b, JsonObject p) {
		JsonObject s = b.store(p.get("storeId").getAsInt());
		JsonObject d = new JsonObject();
		d.add("id", p.get("id"));
		d.add("title", p.get("title"));
		d.add("storeTitle", s.get("title"));
		d.addProperty("img", "http://upload.shop.example/images/eticket/" + p.get("img").getAsString());
		d.addProperty("price", p.get("price").getAsString());
		d.addProperty("avgPay", p.get("avgPay").getAsString());
		d.addProperty("avePay", p.get("avgPay").getAsString());
		d.add("buyedNum", p.get("buyedNum"));
		d.add("hits", p.get("hits"));
		d.add("storeAddr", s.get("address"));
		return d;
	}

	private static List<JsonObject> ofType(Backend b, int type) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.catalog.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("productType").getAsInt() == type) found.add(e.getAsJsonObject());
		}
		return found;
	}

	/** The banner: the three most viewed products of the type. */
	private static JsonObject banner(Backend b, int type) {
		List<JsonObject> found = ofType(b, type);
		found.sort(Comparator.comparingInt((JsonObject p) -> p.get("hits").getAsInt()).reversed());
		JsonArray data = new JsonArray();
		for (JsonObject p : found.subList(0, Math.min(3, found.size()))) data.add(item(b, p));
		if (data.size() == 0) return Backend.reply(Backend.NO_DATA, "暂无数据");
		JsonObject o = Backend.ok();
		o.add("data", data);
		return o;
	}

	/**
	 * The products of the type whose store is of the sort, district and circle asked for, in the
	 * order asked for: 1 most viewed, 2 newest, 3 cheapest, 4 dearest first (5, nearest, needs a
	 * place the lists don't send: catalog order).
	 */
	private static JsonArray list(Backend b, int type, Backend.Request r) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject p : ofType(b, type)) {
			if (!b.inFilter(b.store(p.get("storeId").getAsInt()), r)) continue;
			JsonObject d = item(b, p);
			d.add("_price", p.get("price"));
			d.add("_addTime", p.get("addTime"));
			found.add(d);
		}
		return Backend.ordered(found, r.getInt("order", 0));
	}

	/**
	 * A new unpaid order of num pieces of the product eticketId; the 牛币 it uses (nbNum, 100 to a
	 * yuan) come off its total and off the user's points, which must hold them.
	 */
	private static JsonObject createOrder(Backend b, Backend.Request r) {
		int uid = r.getInt("uid", 0);
		JsonObject u = b.user(uid);
		if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
		JsonObject p = b.product(r.getInt("eticketId", 0));
		if (p == null) return Backend.reply(Backend.NO_DATA, "商品不存在");
		int num = r.getInt("num", 0), nbNum = r.getInt("nbNum", 0), type = r.getInt("type", 0);
		double sum = Math.round(p.get("price").getAsDouble() * num * 100) / 100.0;
		if (num < 1 || nbNum < 0 || nbNum > sum * 100) return Backend.reply(Backend.BAD_PARAMS, "参数有误");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (b.users) {
			if (nbNum > u.get("point").getAsInt()) return Backend.reply(Backend.FAILED, "牛币不足");
			u.addProperty("point", u.get("point").getAsInt() - nbNum);
		}
		if (nbNum > 0) {
			JsonObject log = new JsonObject();
			log.addProperty("uid", uid);
			log.addProperty("item", "购买" + p.get("title").getAsString());
			log.addProperty("point", -nbNum);
			log.addProperty("type", 2);
			log.addProperty("dateTime", now);
			synchronized (b.pointLog) {
				b.pointLog.add(log);
			}
		}
		JsonObject order = new JsonObject();
		order.addProperty("uid", uid);
		order.add("productId", p.get("id"));
		order.add("title", p.get("title"));
		order.add("storeId", p.get("storeId"));
		order.addProperty("num", num);
		order.addProperty("type", type);
		order.add("price", p.get("price"));
		order.addProperty("total", Math.round((sum - nbNum / 100.0) * 100) / 100.0);
		order.addProperty("nbNum", nbNum);
		order.addProperty("status", 0);
		order.addProperty("used", 0);
		order.addProperty("addTime", now);
		if (type == 1) {
			for (String k : new String[] {"contact", "address", "postcode", "tel"}) order.addProperty(k, r.get(k));
		}
		long id;
		synchronized (b.orders) {
			id = b.orders.size() + 1;
			order.addProperty("id", id);
			b.orders.add(order);
		}
		JsonObject o = Backend.ok();
		o.addProperty("orderId", id);
		return o;
	}
}
