// Part of the stand-in for the app's backend: see Backend. Coupons (yhq), JFT points products,
// collecting, putting coupons on bank cards, and comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CouponApi {
	/** Where the app's lists that take whole image addresses find a product's image. */
	static final String IMG = "http://upload.shop.example/images/yhq/source/";

	static void register(final Backend b) {
		b.on("nnkou.yhq.detail", r -> {
			JsonObject p = b.product(r.getInt("id", 0));
			if (p == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray stores = b.storesOf(p, r);
			JsonObject o = Backend.ok();
			o.add("title", p.get("title"));
			o.add("storeTitle", b.store(p.get("storeId").getAsInt()).get("title"));
			o.add("startDate", p.get("startDate"));
			o.add("finishDate", p.get("finishDate"));
			o.add("content", p.get("content"));
			o.addProperty("avePay", p.get("avgPay").getAsString());
			o.addProperty("itemCount", stores.size());
			o.add("data", stores);
			return o;
		});
		b.on("nnkou.jft.detail", r -> {
			JsonObject p = b.product(r.getInt("id", 0));
			if (p == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray stores = b.storesOf(p, r);
			JsonObject o = Backend.ok();
			o.add("title", p.get("title"));
			o.addProperty("validityDate", p.get("startDate").getAsString() + "至" + p.get("finishDate").getAsString());
			o.add("content", p.get("content"));
			o.addProperty("itemCount", stores.size());
			o.add("data", stores);
			return o;
		});

		// The coupon banner: the three most viewed coupons; a page names its store, whose coupons
		// it opens.
		b.on("nnkou.yhq.YhqScroll3", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject p : top3(ofType(b, 0))) {
				JsonObject s = b.store(p.get("storeId").getAsInt());
				JsonObject d = new JsonObject();
				d.add("id", s.get("id"));
				d.add("title", s.get("title"));
				d.add("content", p.get("title"));
				d.addProperty("img", IMG + p.get("img").getAsString());
				d.addProperty("avgpay_min", p.get("avgPay").getAsString());
				d.add("hits", p.get("hits"));
				d.add("address", s.get("address"));
				data.add(d);
			}
			return withData(data);
		});
		// The stores with coupons, of the sort, district and circle asked for, in the order asked
		// for: 1 most viewed (also without order), 2 newest coupon, 3 cheapest, 4 dearest first,
		// 5 nearest to lat/lng when sent. A store shows its most viewed coupon.
		b.on("nnkou.yhq.storeLists", r -> {
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : b.catalog.getAsJsonArray("stores")) {
				JsonObject s = e.getAsJsonObject();
				if (!b.inFilter(s, r)) continue;
				List<JsonObject> coupons = ofStore(b, 0, s.get("id").getAsInt());
				if (coupons.isEmpty()) continue;
				JsonObject p = top3(coupons).get(0), d = new JsonObject();
				int hits = 0;
				String newest = "";
				for (JsonObject c : coupons) {
					hits += c.get("hits").getAsInt();
					if (c.get("addTime").getAsString().compareTo(newest) > 0) newest = c.get("addTime").getAsString();
				}
				d.add("id", s.get("id"));
				d.add("storeName", s.get("title"));
				d.add("title", p.get("title"));
				d.addProperty("img", IMG + p.get("img").getAsString());
				d.addProperty("avgPay", p.get("avgPay").getAsString());
				d.addProperty("hits", hits);
				d.add("address", s.get("address"));
				d.addProperty("_addTime", newest);
				d.addProperty("_price", p.get("avgPay").getAsDouble());
				if (r.has("lat") && r.has("lng")) {
					d.addProperty("_km", Backend.distance(r.getDouble("lat", 0), r.getDouble("lng", 0),
							s.get("lat").getAsDouble(), s.get("lng").getAsDouble()));
				}
				found.add(d);
			}
			return Backend.page(Backend.ordered(found, r.getInt("order", 1)), r);
		});
		// A store's coupons, newest first (img is the bare name: the list adds the path).
		b.on("nnkou.yhq.list", r -> {
			JsonObject s = b.store(r.getInt("id", 0));
			JsonArray items = new JsonArray();
			if (s != null) {
				List<JsonObject> coupons = ofStore(b, 0, s.get("id").getAsInt());
				coupons.sort(Comparator.comparing((JsonObject p) -> p.get("addTime").getAsString()).reversed());
				for (JsonObject p : coupons) {
					JsonObject d = new JsonObject();
					d.add("id", p.get("id"));
					d.add("title", p.get("title"));
					d.add("storeName", s.get("title"));
					d.add("img", p.get("img"));
					d.addProperty("avgPay", p.get("avgPay").getAsString());
					d.add("hits", p.get("hits"));
					d.add("address", s.get("address"));
					items.add(d);
				}
			}
			return Backend.page(items, r);
		});

		// Collecting (the user's 牛牛布袋): one entry per user and product, with the type the
		// screen sends (0 coupon and JFT, 1 e-ticket and gift card; 0 when none is sent).
		b.on("nnkou.yhq.isCollect", r -> {
			if (b.user(r.getInt("uid", 0)) == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			JsonObject o = Backend.ok();
			o.addProperty("isCollect", collected(b, r) == null ? 0 : 1);
			return o;
		});
		b.on("nnkou.yhq.collect", r -> {
			if (b.user(r.getInt("uid", 0)) == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			if (b.product(r.getInt("id", 0)) == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			synchronized (b.collects) {
				if (collected(b, r) != null) return Backend.reply(Backend.FAILED, "已收藏");
				JsonObject c = new JsonObject();
				c.addProperty("uid", r.getInt("uid", 0));
				c.addProperty("id", r.getInt("id", 0));
				c.addProperty("type", r.getInt("type", 0));
				b.collects.add(c);
			}
			JsonObject o = Backend.ok();
			o.addProperty("isCollect", 1);
			return o;
		});
		// Puts the coupon on the bank cards the user bound; without a card it fails.
		b.on("nnkou.yinshang.IntoCarNo", r -> {
			int uid = r.getInt("uid", 0), id = r.getInt("id", 0);
			if (b.product(id) == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			int put = 0;
			synchronized (b.cards) {
				for (JsonElement e : b.cards) {
					JsonObject card = e.getAsJsonObject();
					if (card.get("uid").getAsInt() != uid) continue;
					if (!card.has("coupons")) card.add("coupons", new JsonArray());
					JsonArray coupons = card.getAsJsonArray("coupons");
					if (!coupons.contains(new JsonPrimitive(id))) coupons.add(id);
					put++;
				}
			}
			if (put == 0) return Backend.reply(Backend.FAILED, "请先绑定银行卡");
			JsonObject o = Backend.ok();
			o.addProperty("isCollect", 1);
			return o;
		});

		// Comments on a product (id and type as the screen sends them), newest first.
		final JsonArray comments = new JsonArray();
		b.on("nnkou.yhq.setComment", r -> {
			JsonObject u = b.user(r.getInt("uid", 0));
			if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			if (b.product(r.getInt("id", 0)) == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonObject c = new JsonObject();
			c.addProperty("id", r.getInt("id", 0));
			c.addProperty("type", r.getInt("type", 0));
			c.add("nickname", u.get("nickname"));
			c.addProperty("rate", (float) r.getDouble("rate", 5));
			c.addProperty("content", r.get("content"));
			c.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			synchronized (comments) {
				comments.add(c);
			}
			return Backend.ok();
		});
		b.on("nnkou.yhq.getComment", r -> {
			JsonArray items = new JsonArray();
			synchronized (comments) {
				for (int i = comments.size() - 1; i >= 0; i--) {
					JsonObject c = comments.get(i).getAsJsonObject();
					if (c.get("id").getAsInt() == r.getInt("id", 0) && c.get("type").getAsInt() == r.getInt("type", 0)) {
						JsonObject d = c.deepCopy();
						d.remove("id");
						d.remove("type");
						items.add(d);
					}
				}
			}
			return Backend.page(items, r);
		});

		// JFT: the banner of the three most viewed, and the list (most viewed first).
		b.on("nnkou.jft.JftScroll3", r -> {
			JsonArray data = new JsonArray();
			for (JsonObject p : top3(ofType(b, 4))) {
				JsonObject d = jftItem(b, p);
				d.remove("id");
				d.remove("img");
				data.add(d);
			}
			return withData(data);
		});
		b.on("nnkou.jft.list", r -> {
			List<JsonObject> found = ofType(b, 4);
			found.sort(Comparator.comparingInt((JsonObject p) -> p.get("hits").getAsInt()).reversed());
			JsonArray items = new JsonArray();
			for (JsonObject p : found) items.add(jftItem(b, p));
			return Backend.page(items, r);
		});
	}

	private static JsonObject jftItem(Backend b, JsonObject p) {
		JsonObject s = b.store(p.get("storeId").getAsInt());
		JsonObject d = new JsonObject();
		d.add("id", p.get("id"));
		d.add("title", p.get("title"));
		d.add("storeTitle", s.get("title"));
		d.addProperty("img", IMG + p.get("img").getAsString());
		d.addProperty("avgPay", p.get("avgPay").getAsString());
		d.add("hits", p.get("hits"));
		d.add("address", s.get("address"));
		return d;
	}

	private static JsonObject collected(Backend b, Backend.Request r) {
		synchronized (b.collects) {
			for (JsonElement e : b.collects) {
				JsonObject c = e.getAsJsonObject();
				if (c.get("uid").getAsInt() == r.getInt("uid", 0) && c.get("id").getAsInt() == r.getInt("id", 0)) return c;
			}
		}
		return null;
	}

	private static List<JsonObject> ofType(Backend b, int type) {
		return ofStore(b, type, 0);
	}

	/** The products of the type, of the store (any store for 0). */
	private static List<JsonObject> ofStore(Backend b, int type, int store) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : b.catalog.getAsJsonArray("products")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("productType").getAsInt() == type && (store == 0 || p.get("storeId").getAsInt() == store)) found.add(p);
		}
		return found;
	}

	/** The three most viewed. */
	private static List<JsonObject> top3(List<JsonObject> products) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(products);
		sorted.sort(Comparator.comparingInt((JsonObject p) -> p.get("hits").getAsInt()).reversed());
		return sorted.subList(0, Math.min(3, sorted.size()));
	}

	private static JsonObject withData(JsonArray data) {
		if (data.size() == 0) return Backend.reply(Backend.NO_DATA, "暂无数据");
		JsonObject o = Backend.ok();
		o.add("data", data);
		return o;
	}
}
