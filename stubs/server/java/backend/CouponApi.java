// Part of the stand-in for the app's backend: see Backend. Coupons (yhq), JFT points products,
// collecting and comments.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class CouponApi {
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
	}
}
