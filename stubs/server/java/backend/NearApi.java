// Part of the stand-in for the app's backend: see Backend. What is near the device.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class NearApi {
	static void register(final Backend b) {
		// The products of the stores around lat/lng, filtered by producttype and sort, hottest
		// first unless another order is asked for. A coupon's id is its store's: the app opens
		// the coupon list of that store; the other types carry the product's id for their detail.
		b.on("nnkou.near.storeLists", r -> {
			int type = r.getInt("producttype", -1);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : b.catalog.getAsJsonArray("products")) {
				JsonObject p = e.getAsJsonObject();
				JsonObject s = b.store(p.get("storeId").getAsInt());
				if ((type >= 0 && p.get("productType").getAsInt() != type) || !HomeApi.inSort(b, s, r.getInt("sort", 0))) continue;
				double km = Backend.distance(r.getDouble("lat", 0), r.getDouble("lng", 0),
						s.get("lat").getAsDouble(), s.get("lng").getAsDouble());
				JsonObject d = new JsonObject();
				d.add("id", p.get("productType").getAsInt() == 0 ? s.get("id") : p.get("id"));
				for (String k : new String[] {"productType", "title", "img", "hits", "returnNB"}) d.add(k, p.get(k));
				d.add("storeTitle", s.get("title"));
				d.addProperty("avgPay", p.get("avgPay").getAsString());
				d.add("address", s.get("address"));
				d.addProperty("distance", String.format("%.1fkm", km));
				d.addProperty("_price", p.get("avgPay").getAsDouble());
				d.add("_addTime", p.get("addTime"));
				d.addProperty("_km", km);
				found.add(d);
			}
			return Backend.page(Backend.ordered(found, r.getInt("order", 1)), r);
		});
	}
}
