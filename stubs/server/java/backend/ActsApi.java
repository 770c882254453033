// Part of the stand-in for the app's backend: see Backend. Activities (牛牛乐园), free-store draws
// and prize draws; their data in seed/acts.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ActsApi {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/**
	 * The activities (template 2 coupons, 3 free store, 4 web page with a prize), the prize draws
	 * (type 1 instant, 3 register) and the free-store draws with their applicants and winners.
	 */
	public static volatile JsonObject data;
	/** Who took part in which prize draw: type, id, uid, scanid, won. */
	public static volatile JsonArray attends;

	/** Back to the seed data. */
	public static synchronized void reset() {
		data = Backend.seed("acts.json");
		attends = new JsonArray();
	}

	static void register(final Backend b) {
		reset();
		b.on("nnkou.activity.list", r -> {
			JsonArray out = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("activities")) {
				JsonObject a = e.getAsJsonObject();
				JsonObject o = new JsonObject();
				for (String k : new String[] {"id", "template", "title", "pic", "url"}) {
					if (a.has(k)) o.add(k, a.get(k));
				}
				o.addProperty("timeRemain", timeRemain(a));
				out.add(o);
			}
			if (out.size() == 0) return Backend.reply(Backend.NO_DATA, "暂无活动");
			JsonObject o = Backend.ok();
			o.add("data", out);
			return o;
		});
		b.on("nnkou.activity.yhqAct", r -> {
			JsonObject a = Backend.byKey(data.getAsJsonArray("activities"), "id", r.getInt("id", 0));
			if (a == null || !a.has("products")) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray items = new JsonArray();
			for (JsonElement e : a.getAsJsonArray("products")) {
				JsonObject p = b.product(e.getAsInt());
				JsonObject s = b.store(p.get("storeId").getAsInt());
				JsonObject o = new JsonObject();
				o.add("id", p.get("id"));
				o.add("title", p.get("title"));
				o.add("storeName", s.get("title"));
				o.addProperty("pic", "http://upload.shop.example/images/yhq/source/" + p.get("img").getAsString());
				for (String k : new String[] {"price", "originalPrice", "avgPay"}) o.addProperty(k, p.get(k).getAsString());
				o.add("hits", p.get("hits"));
				o.add("buyedNum", p.get("buyedNum"));
				o.add("addr", s.get("address"));
				items.add(o);
			}
			JsonObject o = Backend.page(items, r);
			o.add("img", a.get("img"));
			return o;
		});
		b.on("nnkou.nfs.list", r -> draws(b, r, false));
		b.on("nnkou.nfs.oldlists", r -> draws(b, r, true));
		b.on("nnkou.nfs.view", r -> {
			JsonObject d = Backend.byKey(data.getAsJsonArray("draws"), "id", r.getInt("id", 0));
			if (d == null) return Backend.reply(Backend.NO_DATA, "没有该活动");
			JsonArray one = new JsonArray();
			one.add(draw(b, d, r.getInt("uid", 0)));
			JsonObject o = Backend.ok();
			o.add("data", one);
			return o;
		});
		b.on("nnkou.nfs.wantsay", r -> {
			synchronized (ActsApi.class) {
				JsonObject u = b.user(r.getInt("uid", 0));
				JsonObject d = Backend.byKey(data.getAsJsonArray("draws"), "id", r.getInt("lotteryid", 0));
				if (u == null || d == null) return Backend.reply(Backend.BAD_PARAMS, "参数有误");
				if (ended(d)) return Backend.reply(Backend.FAILED, "活动已经结束");
				if (applicant(d, u.get("uid").getAsInt()) != null) return Backend.reply(Backend.FAILED, "您已经申请过了");
				JsonObject a = new JsonObject();
				a.add("uid", u.get("uid"));
				a.addProperty("uname", r.has("uname") ? r.get("uname") : u.get("nickname").getAsString());
				if (r.has("mobile")) a.addProperty("mobile", r.get("mobile"));
				else a.add("mobile", u.get("mobile"));
				if (r.has("address")) a.addProperty("address", r.get("address"));
				a.addProperty("content", r.get("content"));
				a.addProperty("time", LocalDateTime.now().format(TIME));
				d.getAsJsonArray("applicants").add(a);
				return Backend.ok();
			}
		});
		b.on("nnkou.nfs.winnerlists", r -> {
			JsonObject d = Backend.byKey(data.getAsJsonArray("draws"), "id", r.getInt("id", 0));
			if (d == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray items = new JsonArray();
			for (JsonElement e : d.getAsJsonArray("winners")) {
				JsonObject a = applicant(d, e.getAsInt());
				JsonObject o = new JsonObject();
				o.add("uname", a.get("uname"));
				o.addProperty("mobile", a.get("mobile").isJsonNull() ? "" : mask(a.get("mobile").getAsString()));
				o.add("time", d.get("finish"));
				items.add(o);
			}
			return Backend.page(items, r);
		});
		b.on("nnkou.qr.getPrizeActDetail", r -> {
			JsonObject p = Backend.byKey(data.getAsJsonArray("prizeActs"), "id", r.getInt("id", 0));
			if (p == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonObject o = Backend.ok();
			o.add("img", p.get("img"));
			return o;
		});
		b.on("nnkou.qr.attendPrizeAct", r -> {
			synchronized (ActsApi.class) {
				int type = r.getInt("type", 0), id = r.getInt("id", 0), uid = r.getInt("uid", 0);
				JsonObject act = type == 2 ? Backend.byKey(data.getAsJsonArray("activities"), "id", id)
						: Backend.byKey(data.getAsJsonArray("prizeActs"), "id", id);
				if (act == null || !act.has("prize") || type != 2 && act.get("type").getAsInt() != type) {
					return Backend.reply(Backend.BAD_PARAMS, "活动不存在");
				}
				JsonObject u = b.user(uid);
				if (u == null) return Backend.reply(Backend.BAD_PARAMS, "用户不存在");
				if (ended(act)) return Backend.reply(Backend.FAILED, "活动已经结束");
				if (u.get("mobile").isJsonNull()) return Backend.reply(3000, "请先验证手机号码");
				String scanid = r.has("scanid") ? r.get("scanid") : "";
				int won = 0;
				for (JsonElement e : attends) {
					JsonObject t = e.getAsJsonObject();
					if (t.get("type").getAsInt() != type || t.get("id").getAsInt() != id) continue;
					if (t.get("uid").getAsInt() == uid && t.get("scanid").getAsString().equals(scanid)) {
						return Backend.reply(Backend.FAILED, "您已经参加过该活动");
					}
					if (t.get("won").getAsBoolean()) won++;
				}
				boolean win = won < act.get("stock").getAsInt();
				JsonObject t = new JsonObject();
				t.addProperty("type", type);
				t.addProperty("id", id);
				t.addProperty("uid", uid);
				t.addProperty("scanid", scanid);
				t.addProperty("won", win);
				attends.add(t);
				return Backend.reply(Backend.OK, win
						? "<h3>恭喜您中奖了！</h3><p>奖品：" + act.get("prize").getAsString() + "</p><p>请凭手机号"
								+ mask(u.get("mobile").getAsString()) + "到店领取。</p>"
						: "<h3>很遗憾，您没有中奖</h3><p>奖品已被抽完，谢谢参与！</p>");
			}
		});
	}

	/** The current (or ended) free-store draws as the user sees them, a page of them. */
	private static JsonObject draws(Backend b, Backend.Request r, boolean old) {
		java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
		for (JsonElement e : data.getAsJsonArray("draws")) {
			if (ended(e.getAsJsonObject()) == old) found.add(e.getAsJsonObject());
		}
		// current ones ending first first, ended ones latest first
		found.sort((x, y) -> (old ? -1 : 1) * x.get("finish").getAsString().compareTo(y.get("finish").getAsString()));
		JsonArray items = new JsonArray();
		for (JsonObject d : found) {
			items.add(draw(b, d, r.getInt("uid", 0)));
		}
		return Backend.page(items, r);
	}

	private static JsonObject draw(Backend b, JsonObject d, int uid) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"id", "title", "pic", "price", "allnum", "isPeiSong", "content"}) o.add(k, d.get(k));
		o.add("storeTitle", b.store(d.get("storeId").getAsInt()).get("title"));
		o.addProperty("havenum", String.valueOf(d.getAsJsonArray("applicants").size()));
		o.addProperty("timeRemain", timeRemain(d));
		o.addProperty("isAct", applicant(d, uid) != null ? "1" : "0");
		boolean won = false;
		for (JsonElement e : d.getAsJsonArray("winners")) won |= e.getAsInt() == uid;
		o.addProperty("isWin", won ? "1" : "0");
		return o;
	}

	private static JsonObject applicant(JsonObject d, int uid) {
		return Backend.byKey(d.getAsJsonArray("applicants"), "uid", uid);
	}

	private static boolean ended(JsonObject o) {
		return !LocalDateTime.now().isBefore(LocalDateTime.parse(o.get("finish").getAsString(), TIME));
	}

	private static String timeRemain(JsonObject o) {
		if (ended(o)) return "活动已经结束";
		Duration left = Duration.between(LocalDateTime.now(), LocalDateTime.parse(o.get("finish").getAsString(), TIME));
		return "剩余" + left.toDays() + "天" + left.toHoursPart() + "小时";
	}

	private static String mask(String mobile) {
		return mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
	}
}
