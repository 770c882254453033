// Part of the stand-in for the app's backend: see Backend. Circles, sorts, hot circles and
// brands, and the product lists of the home screens.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeApi {
	static final String IMAGES = "http://upload.shop.example/images/yhq/source/";

	static void register(final Backend b) {
		b.on("nnkou.sort.getCircles", r -> withData(withAll(b.catalog.getAsJsonArray("districts"), "districtId", "circle")));
		b.on("nnkou.sort.getSorts", r -> withData(withAll(b.catalog.getAsJsonArray("sorts"), "sortId", "childSort")));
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

		// The home tiles' themes 1 吃美食, 2 享玩乐, 3 爱美丽 show the child sorts of 美食, 休闲娱乐
		// and 丽人, those with the most products first; an entry opens the list of its sort.
		b.on("nnkou.home.findFood", r -> {
			int type = r.getInt("type", 0);
			if (type < 1 || type > 3) return Backend.reply(Backend.BAD_PARAMS, "参数有误");
			int sortId = new int[] {15, 16, 18}[type - 1];
			List<JsonObject> hot = new ArrayList<JsonObject>();
			for (JsonElement e : Backend.byKey(b.catalog.getAsJsonArray("sorts"), "sortId", sortId).getAsJsonArray("data")) {
				JsonObject child = e.getAsJsonObject();
				int num = 0;
				for (JsonElement p : b.catalog.getAsJsonArray("products")) {
					if (b.store(p.getAsJsonObject().get("storeId").getAsInt()).get("sortId").getAsInt() == child.get("id").getAsInt()) num++;
				}
				JsonObject h = new JsonObject();
				h.add("id", child.get("id"));
				h.addProperty("type", 1);
				h.addProperty("parentIndex", sortId);
				h.add("title", child.get("childSort"));
				h.addProperty("num", num);
				h.addProperty("img", IMAGES + "sort" + child.get("id").getAsInt() + ".png");
				hot.add(h);
			}
			hot.sort((x, y) -> y.get("num").getAsInt() - x.get("num").getAsInt());
			return withData(toArray(hot));
		});

		// Stores with products, filtered by keyword (store or product title), sort (a child sort or
		// a whole sort), district and circle; each entry is a store (its id opens the store's
		// products) naming its products. Nearest first unless another order is asked for.
		b.on("nnkou.home.allProduct", r -> {
			String keyword = r.has("keyword") ? r.get("keyword").trim() : "";
			int district = r.getInt("district", 0), circle = r.getInt("circle", 0);
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonElement e : b.catalog.getAsJsonArray("stores")) {
				JsonObject s = e.getAsJsonObject();
				// A district's circle "全部" has the district's id and stands for no circle.
				if (!inSort(b, s, r.getInt("sort", 0)) || !is(s, "districtId", district)
						|| !is(s, "circleId", circle == district ? 0 : circle)) continue;
				boolean storeMatches = s.get("title").getAsString().contains(keyword);
				StringBuilder titles = new StringBuilder();
				JsonObject first = null;
				int n = 0, pay = 0, hits = 0;
				String newest = "";
				for (JsonObject p : productsOf(b, s)) {
					if (!storeMatches && !p.get("title").getAsString().contains(keyword)) continue;
					if (first == null) first = p;
					titles.append(titles.length() > 0 ? "、" : "").append(p.get("title").getAsString());
					n++;
					pay += p.get("avgPay").getAsInt();
					hits += p.get("hits").getAsInt();
					if (p.get("addTime").getAsString().compareTo(newest) > 0) newest = p.get("addTime").getAsString();
				}
				if (first == null) continue;
				JsonObject d = new JsonObject();
				d.add("id", s.get("id"));
				d.add("storeName", s.get("title"));
				d.addProperty("title", titles.toString());
				d.add("img", first.get("img"));
				d.addProperty("avgPay", String.valueOf(Math.round((double) pay / n)));
				d.addProperty("hits", hits);
				d.add("address", s.get("address"));
				d.addProperty("_price", (double) pay / n);
				d.addProperty("_addTime", newest);
				d.addProperty("_km", Backend.distance(r.getDouble("lat", 0), r.getDouble("lng", 0),
						s.get("lat").getAsDouble(), s.get("lng").getAsDouble()));
				found.add(d);
			}
			return Backend.page(Backend.ordered(found, r.getInt("order", 5)), r);
		});

		// The products of a store, with the type that names their detail screen.
		b.on("nnkou.home.allProductList", r -> {
			JsonObject s = b.store(r.getInt("storeId", 0));
			if (s == null) return Backend.reply(Backend.NO_DATA, "暂无数据");
			JsonArray items = new JsonArray();
			for (JsonObject p : productsOf(b, s)) {
				JsonObject d = new JsonObject();
				for (String k : new String[] {"id", "productType", "title", "img", "hits"}) d.add(k, p.get(k));
				d.add("storeName", s.get("title"));
				d.addProperty("avgPay", p.get("avgPay").getAsString());
				d.add("address", s.get("address"));
				items.add(d);
			}
			return Backend.page(items, r);
		});

		// Every brand with the products of its stores counted.
		b.on("nnkou.home.allBrands", r -> {
			JsonArray items = new JsonArray();
			for (JsonElement e : b.catalog.getAsJsonArray("brands")) {
				JsonObject brand = e.getAsJsonObject();
				List<JsonObject> products = brandProducts(b, brand.get("brandId").getAsInt());
				int pay = 0, hits = 0;
				for (JsonObject p : products) {
					pay += p.get("avgPay").getAsInt();
					hits += p.get("hits").getAsInt();
				}
				JsonObject d = new JsonObject();
				d.add("brandId", brand.get("brandId"));
				d.add("storeTitle", brand.get("brand"));
				d.addProperty("num", products.size());
				d.addProperty("average", products.isEmpty() ? "0" : String.valueOf(Math.round((double) pay / products.size())));
				d.addProperty("hits", hits);
				d.add("address", b.store(firstStore(b, brand.get("brandId").getAsInt())).get("address"));
				d.addProperty("img", IMAGES + "brand" + brand.get("brandId").getAsInt() + ".png");
				items.add(d);
			}
			return Backend.page(items, r);
		});

		// The products of a brand's stores; the id is the product's, as its detail screen reads.
		b.on("nnkou.home.brandProduct", r -> {
			JsonArray items = new JsonArray();
			for (JsonObject p : brandProducts(b, r.getInt("id", 0))) {
				JsonObject s = b.store(p.get("storeId").getAsInt());
				JsonObject d = new JsonObject();
				for (String k : new String[] {"id", "productType", "returnNB", "hits"}) d.add(k, p.get(k));
				d.add("productTitle", p.get("title"));
				d.add("storeTitle", s.get("title"));
				d.addProperty("average", p.get("avgPay").getAsString());
				d.add("address", s.get("address"));
				d.addProperty("img", IMAGES + p.get("img").getAsString());
				items.add(d);
			}
			return Backend.page(items, r);
		});
	}

	static JsonObject withData(JsonElement data) {
		JsonObject o = Backend.ok();
		o.add("data", data);
		return o;
	}

	/**
	 * The sorts or districts, each with a first child "全部" that has the group's own id and stands
	 * for the whole group (hot circles, hot brands and the themes go without it).
	 */
	static JsonArray withAll(JsonArray groups, String idKey, String nameKey) {
		JsonArray out = new JsonArray();
		for (JsonElement e : groups) {
			JsonObject group = e.getAsJsonObject().deepCopy(), all = new JsonObject();
			all.add("id", group.get(idKey));
			all.addProperty(nameKey, "全部");
			JsonArray children = new JsonArray();
			children.add(all);
			children.addAll(group.getAsJsonArray("data"));
			group.add("data", children);
			out.add(group);
		}
		return out;
	}

	/** True when no filter is given (0 or less) or the store's field has the value. */
	static boolean is(JsonObject store, String key, int value) {
		return value <= 0 || store.get(key).getAsInt() == value;
	}

	/** True when no sort is given, or the store's child sort is the sort or one of its children. */
	static boolean inSort(Backend b, JsonObject store, int sort) {
		if (sort <= 0) return true;
		int child = store.get("sortId").getAsInt();
		if (child == sort) return true;
		JsonObject parent = Backend.byKey(b.catalog.getAsJsonArray("sorts"), "sortId", sort);
		return parent != null && Backend.byKey(parent.getAsJsonArray("data"), "id", child) != null;
	}

	static List<JsonObject> productsOf(Backend b, JsonObject store) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : b.catalog.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("storeId").getAsInt() == store.get("id").getAsInt()) out.add(e.getAsJsonObject());
		}
		return out;
	}

	static List<JsonObject> brandProducts(Backend b, int brandId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : b.catalog.getAsJsonArray("stores")) {
			if (brandId > 0 && e.getAsJsonObject().get("brandId").getAsInt() == brandId) out.addAll(productsOf(b, e.getAsJsonObject()));
		}
		return out;
	}

	static int firstStore(Backend b, int brandId) {
		return Backend.byKey(b.catalog.getAsJsonArray("stores"), "brandId", brandId).get("id").getAsInt();
	}


	static JsonArray toArray(List<JsonObject> items) {
		JsonArray out = new JsonArray();
		for (JsonObject o : items) out.add(o);
		return out;
	}
}
