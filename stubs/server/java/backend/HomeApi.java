// Part of the stand-in for the app's backend: see Backend. Circles, sorts, hot circles and
// brands, and the product lists of the home screens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class HomeApi {
	static void register(final Backend b) {
		b.on("nnkou.sort.getCircles", r -> withData(b.catalog.get("districts")));
		b.on("nnkou.sort.getSorts", r -> withData(b.catalog.get("sorts")));
		b.on("nnkou.home.hotCircle", r -> {
			JsonArray hot = new JsonArray();
			for (JsonElement d : b.catalog.getAsJsonArray("districts")) {
				for (JsonElement c : d.getAsJsonObject().getAsJsonArray("data")) {
					JsonObject circle = new JsonObject();
					circle.addProperty("circle", c.getAsJsonObject().get("circle").getAsString());
					circle.addProperty("circleId", c.getAsJsonObject().get("id").getAsInt());
					circle.addProperty("parentIndex", d.getAsJsonObject().get("districtId").getAsInt());
					hot.add(circle);
				}
			}
			return withData(hot);
		});
		b.on("nnkou.home.hotBrand", r -> withData(b.catalog.get("brands")));
	}

	static JsonObject withData(JsonElement data) {
		JsonObject o = Backend.ok();
		o.add("data", data);
		return o;
	}
}
