// Part of the stand-in for the app's backend: see Backend. E-tickets, gift cards, local
// delivery and ordering.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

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
	}
}
