// Part of the stand-in for the app's backend: see Backend. The Mine screens: the user's coupons
// and pocket (牛牛布袋), bank cards and the coupons put on them, e-ticket and gift card orders
// (exchange codes, gifts, cancelling), the 牛币 history and card exchange, messages and
// suggestions. Own data in seed/mine.json: the users' coupons, the banks by card number prefix,
// the exchange cards and the messages.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MineApi {
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("y-M-d");

	static void register(final Backend b) {
		final JsonObject seed = Backend.seed("mine.json");
		final JsonArray banks = seed.getAsJsonArray("banks");
		// orderId, code, point; "uid" once exchanged
		final JsonArray exchangeCards = seed.getAsJsonArray("exchangeCards");
		// remindid, uid, type, id, scanid, url, title, isRead
		final JsonArray messages = seed.getAsJsonArray("messages");
		final JsonArray suggestions = new JsonArray();

		b.on("nnkou.u.myYhq", r -> {
			JsonArray items = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("coupons")) {
				if (e.getAsJsonObject().get("uid").getAsInt() == r.getInt("uid", 0)) {
					items.add(coupon(b, e.getAsJsonObject().get("id").getAsInt()));
				}
			}
			return Backend.page(items, r);
		});
		b.on("nnkou.u.NkBag", r -> {
			JsonArray items = new JsonArray();
			synchronized (b.collects) {
				for (JsonObject c : newestFirst(b.collects)) {
					if (c.get("uid").getAsInt() == r.getInt("uid", 0)) items.add(coupon(b, c.get("id").getAsInt()));
				}
			}
			return Backend.page(items, r);
		});
		// pid: [{"id": product}, ...]
		b.on("nnkou.u.NkBagDel", r -> {
			Set<Integer> ids = new HashSet<Integer>();
			for (JsonElement e : JsonParser.parseString(r.get("pid")).getAsJsonArray()) {
				ids.add(e.getAsJsonObject().get("id").getAsInt());
			}
			boolean removed = false;
			synchronized (b.collects) {
				for (int i = b.collects.size() - 1; i >= 0; i--) {
					JsonObject c = b.collects.get(i).getAsJsonObject();
					if (c.get("uid").getAsInt() == r.getInt("uid", 0) && ids.contains(c.get("id").getAsInt())) {
						b.collects.remove(i);
						removed = true;
					}
				}
			}
			return removed ? Backend.ok() : Backend.reply(Backend.NO_DATA, "暂无数据");
		});

		b.on("nnkou.yinshang.GetCardNo", r -> {
			JsonArray items = new JsonArray();
			synchronized (b.cards) {
				for (JsonElement e : b.cards) {
					JsonObject c = e.getAsJsonObject();
					if (c.get("uid").getAsInt() == r.getInt("userId", 0)) {
						JsonObject d = new JsonObject();
						d.add("cardno", c.get("cardNo"));
						d.add("cardName", c.get("cardName"));
						d.add("img", c.get("img"));
						items.add(d);
					}
				}
			}
			return Backend.page(items, r);
		});
		b.on("nnkou.yinshang.getBank", r -> {
			JsonObject bank = bankOf(banks, r.get("cardNo"));
			if (bank == null) return Backend.reply(Backend.FAILED, "银行卡无效");
			JsonObject o = Backend.ok();
			o.add("cardName", bank.get("cardName"));
			o.add("img", bank.get("img"));
			return o;
		});
		b.on("nnkou.yinshang.AddCardNo", r -> {
			int uid = r.getInt("uid", 0);
			if (b.user(uid) == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			JsonObject bank = bankOf(banks, r.get("cardNo"));
			if (bank == null) return Backend.reply(Backend.FAILED, "银行卡无效");
			synchronized (b.cards) {
				if (card(b, uid, r.get("cardNo")) != null) return Backend.reply(Backend.FAILED, "该银行卡已关联");
				JsonObject c = new JsonObject();
				c.addProperty("uid", uid);
				c.addProperty("cardNo", r.get("cardNo"));
				c.add("cardName", bank.get("cardName"));
				c.add("img", bank.get("img"));
				c.add("coupons", new JsonArray());
				b.cards.add(c);
			}
			return Backend.ok();
		});
		b.on("nnkou.yinshang.DelCardNo", r -> {
			synchronized (b.cards) {
				JsonObject c = card(b, r.getInt("uid", 0), r.get("cardNo"));
				if (c == null) return Backend.reply(Backend.FAILED, "该银行卡未关联");
				b.cards.remove(c);
			}
			return Backend.ok();
		});
		b.on("nnkou.yinshang.YhqList", r -> {
			JsonArray items = new JsonArray();
			synchronized (b.cards) {
				JsonObject c = card(b, r.getInt("uid", 0), r.get("cardId"));
				if (c == null) return Backend.reply(Backend.BAD_PARAMS, "该银行卡未关联");
				for (JsonElement id : c.getAsJsonArray("coupons")) items.add(coupon(b, id.getAsInt()));
			}
			return Backend.page(items, r);
		});
		b.on("nnkou.YinShang.DelAllYhq", r -> {
			synchronized (b.cards) {
				JsonObject c = card(b, r.getInt("uid", 0), r.get("cardNo"));
				if (c == null) return Backend.reply(Backend.BAD_PARAMS, "该银行卡未关联");
				JsonArray coupons = c.getAsJsonArray("coupons");
				for (int i = 0; i < coupons.size(); i++) {
					if (coupons.get(i).getAsInt() == r.getInt("yhq", 0)) {
						coupons.remove(i);
						return Backend.ok();
					}
				}
			}
			return Backend.reply(Backend.NO_DATA, "暂无数据");
		});

		// productType 1 e-tickets; 2 gift cards and 3 local delivery (sold as gift cards)
		b.on("nnkou.u.myEticket", r -> Backend.page(orders(b, r, 1), r));
		b.on("nnkou.u.myPrizeCard", r -> Backend.page(orders(b, r, 2), r));
		b.on("nnkou.u.orderDetail", r -> {
			JsonObject order = order(b, r.get("orderId"));
			if (order == null) return Backend.reply(Backend.FAILED, "订单不存在");
			if (order.get("status").getAsInt() != 0) return Backend.reply(Backend.FAILED, "该订单已支付或已取消");
			JsonObject o = Backend.ok();
			o.add("id", order.get("id"));
			return o;
		});
		// An unpaid order is cancelled and the 牛币 it took go back to the user.
		b.on("nnkou.order.cancelOrder", r -> {
			int uid = r.getInt("uid", 0);
			JsonObject order = order(b, r.get("orderId"));
			if (order == null || order.get("uid").getAsInt() != uid) return Backend.reply(Backend.FAILED, "订单不存在");
			int nbNum;
			synchronized (b.orders) {
				if (order.get("status").getAsInt() != 0) return Backend.reply(Backend.FAILED, "该订单已支付或已取消");
				order.addProperty("status", 2);
				nbNum = order.has("nbNum") ? order.get("nbNum").getAsInt() : 0;
			}
			if (nbNum > 0) addPoints(b, uid, nbNum, "取消订单退还牛币");
			return Backend.ok();
		});
		// num pieces of a paid, unused order go to the user whose phone is mobile.
		b.on("nnkou.u.gift", r -> {
			JsonObject order = unused(b, r);
			if (order == null) return Backend.reply(Backend.FAILED, "该订单不能赠送");
			int num = r.getInt("num", 0);
			if (num < 1 || num > order.get("num").getAsInt()) return Backend.reply(Backend.FAILED, "赠送数量有误");
			JsonObject to = null;
			for (JsonElement e : b.users) {
				JsonElement mobile = e.getAsJsonObject().get("mobile");
				if (!mobile.isJsonNull() && mobile.getAsString().equals(r.get("mobile"))) to = e.getAsJsonObject();
			}
			if (to == null) return Backend.reply(Backend.FAILED, "该手机号还没有注册牛扣");
			give(b, order, num, to.get("uid").getAsInt());
			return Backend.ok();
		});
		// The code to show for num pieces of a paid, unused order: their e-ticket codes, joined by ",".
		b.on("nnkou.u.showCode", r -> {
			JsonObject order = unused(b, r);
			if (order == null) return Backend.reply(Backend.FAILED, "该订单不能兑换");
			int num = r.getInt("num", 0);
			if (num < 1 || num > order.get("num").getAsInt()) return Backend.reply(Backend.FAILED, "兑换数量有误");
			List<String> codes = new ArrayList<String>();
			synchronized (b.orders) {
				for (JsonElement c : order.getAsJsonArray("codes")) {
					if (codes.size() < num) codes.add(c.getAsString());
				}
			}
			JsonObject o = Backend.ok();
			o.addProperty("code", String.join(",", codes));
			return o;
		});

		b.on("nnkou.u.pointList", r -> {
			LocalDate from = r.has("startDate") ? LocalDate.parse(r.get("startDate").trim(), DAY) : null;
			LocalDate to = r.has("finishDate") ? LocalDate.parse(r.get("finishDate").trim(), DAY) : null;
			JsonArray items = new JsonArray();
			synchronized (b.pointLog) {
				for (int i = b.pointLog.size() - 1; i >= 0; i--) {
					JsonObject log = b.pointLog.get(i).getAsJsonObject();
					LocalDate day = LocalDate.parse(log.get("dateTime").getAsString().split(" ")[0], DAY);
					if (log.get("uid").getAsInt() == r.getInt("uid", 0) && log.get("type").getAsInt() == r.getInt("type", 1)
							&& (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to))) {
						JsonObject d = new JsonObject();
						d.addProperty("id", i + 1);
						d.add("item", log.get("item"));
						d.addProperty("point", Math.abs(log.get("point").getAsInt()));
						d.add("dateTime", log.get("dateTime"));
						items.add(d);
					}
				}
			}
			if (items.size() > 0) return Backend.page(items, r);
			JsonObject o = Backend.ok();
			o.addProperty("itemCount", 0);
			o.add("data", items);
			return o;
		});
		b.on("nnkou.u.cardExchange", r -> {
			int uid = r.getInt("uid", 0);
			if (b.user(uid) == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
			JsonObject card = null;
			synchronized (exchangeCards) {
				for (JsonElement e : exchangeCards) {
					JsonObject c = e.getAsJsonObject();
					if (c.get("orderId").getAsString().equals(r.get("orderId")) && c.get("code").getAsString().equals(r.get("code"))) {
						card = c;
					}
				}
				if (card == null) return Backend.reply(Backend.FAILED, "订单号或验证码有误");
				if (card.has("uid")) return Backend.reply(Backend.FAILED, "该卡券已经换购过了");
				card.addProperty("uid", uid);
			}
			JsonObject o = Backend.ok();
			o.add("point", card.get("point"));
			o.addProperty("total", addPoints(b, uid, card.get("point").getAsInt(), "卡券换购"));
			return o;
		});

		b.on("nnkou.u.remindlist", r -> {
			JsonArray items = new JsonArray();
			synchronized (messages) {
				for (JsonElement e : messages) {
					if (e.getAsJsonObject().get("uid").getAsInt() == r.getInt("uid", 0)) items.add(e.deepCopy());
				}
			}
			return Backend.page(items, r);
		});
		b.on("nnkou.u.readremind", r -> {
			synchronized (messages) {
				JsonObject m = Backend.byKey(messages, "remindid", r.getInt("remindid", 0));
				if (m == null) return Backend.reply(Backend.FAILED, "消息不存在");
				m.addProperty("isRead", 1);
			}
			return Backend.ok();
		});
		b.on("nnkou.u.suggestion", r -> {
			if (b.user(r.getInt("uid", 0)) == null || !r.has("content")) return Backend.reply(Backend.BAD_PARAMS, "参数有误");
			JsonObject s = new JsonObject();
			for (String k : new String[] {"uid", "content", "contact"}) s.addProperty(k, r.get(k));
			s.addProperty("time", now());
			synchronized (suggestions) {
				suggestions.add(s);
			}
			return Backend.ok();
		});
	}

	/** A product as a row of the coupon lists (Coupons.Data). */
	private static JsonObject coupon(Backend b, int id) {
		JsonObject p = b.product(id);
		JsonObject d = new JsonObject();
		d.add("id", p.get("id"));
		d.add("title", p.get("title"));
		d.add("storeName", b.store(p.get("storeId").getAsInt()).get("title"));
		d.addProperty("img", "http://upload.shop.example/images/yhq/source/" + p.get("img").getAsString());
		d.addProperty("date", p.get("startDate").getAsString() + "至" + p.get("finishDate").getAsString());
		return d;
	}

	private static List<JsonObject> newestFirst(JsonArray items) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : items) list.add(e.getAsJsonObject());
		Collections.reverse(list);
		return list;
	}

	/** The bank whose card numbers start as cardNo does, or null. */
	private static JsonObject bankOf(JsonArray banks, String cardNo) {
		for (JsonElement e : banks) {
			if (cardNo != null && cardNo.startsWith(e.getAsJsonObject().get("prefix").getAsString())) return e.getAsJsonObject();
		}
		return null;
	}

	/** The user's bound card of that number, or null; the caller holds b.cards. */
	private static JsonObject card(Backend b, int uid, String cardNo) {
		for (JsonElement e : b.cards) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("uid").getAsInt() == uid && c.get("cardNo").getAsString().equals(cardNo)) return c;
		}
		return null;
	}

	/**
	 * The user's orders of e-tickets (kind 1) or gift cards (kind 2), newest first: type 1 paid
	 * with status 0 unused, 1 used; type 0 unpaid.
	 */
	private static JsonArray orders(Backend b, Backend.Request r, int kind) {
		int uid = r.getInt("uid", 0), type = r.getInt("type", 1), used = r.getInt("status", 0);
		JsonArray items = new JsonArray();
		synchronized (b.orders) {
			for (JsonObject o : newestFirst(b.orders)) {
				if (o.get("uid").getAsInt() != uid) continue;
				JsonObject p = b.product(o.get("productId").getAsInt());
				int productType = p.get("productType").getAsInt();
				if ((kind == 1 ? productType != 1 : productType != 2 && productType != 3)
						|| o.get("status").getAsInt() != type || type == 1 && o.get("used").getAsInt() != used) {
					continue;
				}
				JsonObject d = new JsonObject();
				d.add("id", o.get("id"));
				d.add("title", o.get("title"));
				d.add("storeName", b.store(o.get("storeId").getAsInt()).get("title"));
				d.addProperty("img", "http://upload.shop.example/images/eticket/" + p.get("img").getAsString());
				d.add("finishDate", p.get("finishDate"));
				d.add("nums", o.get("num"));
				if (o.has("code")) d.add("code", o.get("code"));
				items.add(d);
			}
		}
		return items;
	}

	private static JsonObject order(Backend b, String id) {
		synchronized (b.orders) {
			for (JsonElement e : b.orders) {
				if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The user's paid order that orderId names while none of it is used, or null. */
	private static JsonObject unused(Backend b, Backend.Request r) {
		JsonObject o = order(b, r.get("orderId"));
		synchronized (b.orders) {
			if (o == null || o.get("uid").getAsInt() != r.getInt("uid", 0) || o.get("status").getAsInt() != 1
					|| o.get("used").getAsInt() != 0) {
				return null;
			}
		}
		return o;
	}

	/** Moves num pieces of the order, with their codes, to the user uid: the whole order or a new one. */
	private static void give(Backend b, JsonObject order, int num, int uid) {
		synchronized (b.orders) {
			if (num == order.get("num").getAsInt()) {
				order.addProperty("uid", uid);
				return;
			}
			JsonObject part = order.deepCopy();
			JsonArray codes = order.getAsJsonArray("codes"), given = new JsonArray();
			for (int i = 0; i < num; i++) given.add(codes.remove(0));
			part.addProperty("id", b.orders.size() + 1);
			part.addProperty("uid", uid);
			part.addProperty("num", num);
			part.add("codes", given);
			part.add("code", given.get(0));
			order.addProperty("num", order.get("num").getAsInt() - num);
			order.add("code", codes.get(0));
			b.orders.add(part);
		}
	}

	/** Adds points (type 1, income) to the user and the history; the new total. */
	private static int addPoints(Backend b, int uid, int point, String item) {
		int total;
		synchronized (b.users) {
			JsonObject u = b.user(uid);
			total = u.get("point").getAsInt() + point;
			u.addProperty("point", total);
		}
		JsonObject log = new JsonObject();
		log.addProperty("uid", uid);
		log.addProperty("item", item);
		log.addProperty("point", point);
		log.addProperty("type", 1);
		log.addProperty("dateTime", now());
		synchronized (b.pointLog) {
			b.pointLog.add(log);
		}
		return total;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
