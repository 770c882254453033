package zju.cst.nnkou.sorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import zju.cst.nnkou.R;
import zju.cst.nnkou.coupon.AllProductListActivity;
import zju.cst.nnkou.coupon.CouponListActivity;
import zju.cst.nnkou.coupon.JftListActivity;
import zju.cst.nnkou.eticket.EticketListActivity;
import zju.cst.nnkou.eticket.GiftCardListActivity;
import zju.cst.nnkou.home.BrandListsActivity;
import zju.cst.nnkou.home.BrandProductActivity;
import zju.cst.nnkou.home.HomeBase;

/** The Sorts tab and the circles screen. */
public class SortsTest extends HomeBase {

	private static ExpandableListView groups(SortsActivity s) {
		return (ExpandableListView) s.findViewById(R.id.sorts_list);
	}

	/** Opens the group and returns the grid of its cells. */
	private static GridView open(SortsActivity s, String group) {
		ExpandableListView list = groups(s);
		tap(list, group);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.child_sorts) != null) return (GridView) list.getChildAt(i).findViewById(R.id.child_sorts);
		}
		throw new AssertionError("group " + group + " shows no cells");
	}

	@Test
	public void theGroupsOpenOneAtATime() {
		SortsActivity sorts = tab(R.id.btn_sorts);
		ExpandableListView list = groups(sorts);
		assertTrue(texts(list).startsWith("商圈\n天一广场╱鼓楼╱月湖╱万达广场\n品牌\n海底捞╱星巴克╱万达影城╱丝芙兰\n产品\n"));
		open(sorts, "商圈");
		assertTrue(list.isGroupExpanded(0));
		open(sorts, "美食");
		assertTrue(list.isGroupExpanded(3));
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void hotCirclesAndBrandsOpenTheirListsAndMoreOpensAllOfThem() {
		SortsActivity sorts = tab(R.id.btn_sorts);
		GridView circles = open(sorts, "商圈");
		tap(circles, "来福士");
		Intent circle = started(sorts, AllProductListActivity.class);
		assertEquals(2, circle.getIntExtra("type", 0));
		assertEquals(3, circle.getIntExtra("parentIndex", 0));
		assertEquals(302, circle.getIntExtra("id", 0));
		tap(circles, "更多");
		started(sorts, CirclesActivity.class);

		GridView brands = open(sorts, "品牌");
		tap(brands, "好利来");
		Intent brand = started(sorts, BrandProductActivity.class);
		assertEquals(5, brand.getIntExtra("id", 0));
		assertEquals("好利来", brand.getStringExtra("title"));
		tap(brands, "更多");
		started(sorts, BrandListsActivity.class);
	}

	@Test
	public void productTypesSortsAndTheSearchBoxOpenTheirLists() {
		SortsActivity sorts = tab(R.id.btn_sorts);
		GridView types = open(sorts, "产品");
		String[] cells = {"礼品卡", "电子票", "优惠券", "银联积分通"};
		Class<?>[] screens = {GiftCardListActivity.class, EticketListActivity.class, CouponListActivity.class, JftListActivity.class};
		for (int i = 0; i < cells.length; i++) {
			tap(types, cells[i]);
			started(sorts, screens[i]);
		}
		// "全部": every store's products
		tap(types, "全部");
		AllProductListActivity all = launch(started(sorts, AllProductListActivity.class));
		rows((ListView) all.findViewById(R.id.yhqs_list), 8);

		tap(open(sorts, "美食"), "小吃快餐");
		Intent sort = started(sorts, AllProductListActivity.class);
		assertEquals(1, sort.getIntExtra("type", 0));
		assertEquals(15, sort.getIntExtra("parentIndex", 0));
		assertEquals(155, sort.getIntExtra("id", 0));
		assertEquals("小吃快餐", sort.getStringExtra("title"));

		EditText search = (EditText) sorts.findViewById(R.id.search);
		search.setText("瑜伽");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("瑜伽", started(sorts, AllProductListActivity.class).getStringExtra("keyword"));
	}

	@Test
	public void theCirclesScreenShowsEveryDistrictAndACircleOpensItsList() {
		SortsActivity sorts = tab(R.id.btn_sorts);
		tap(open(sorts, "商圈"), "更多");
		CirclesActivity circles = follow(sorts);
		assertEquals("全部商圈", text(circles, R.id.title));
		ListView list = (ListView) circles.findViewById(R.id.circles_list);
		assertTrue(texts(list).startsWith("海曙区\n全部\n天一广场\n鼓楼\n月湖\n江东区\n全部\n万达广场\n世纪东方\n东部新城\n"));
		// a district's "全部" opens the whole district
		tap((GridView) list.getChildAt(0).findViewById(R.id.circles_list), "全部");
		AllProductListActivity district = launch(started(circles, AllProductListActivity.class));
		String all = texts(rows((ListView) district.findViewById(R.id.yhqs_list), 2));
		assertTrue(all, all.contains("海底捞(天一店)") && all.contains("星巴克(鼓楼店)"));
		// the district row further down, scrolled to
		list.setSelection(3);
		idle();
		GridView yinzhou = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).startsWith("鄞州区\n")) yinzhou = (GridView) list.getChildAt(i).findViewById(R.id.circles_list);
		}
		tap(yinzhou, "印象城");
		Intent circle = started(circles, AllProductListActivity.class);
		assertEquals(2, circle.getIntExtra("type", 0));
		assertEquals(4, circle.getIntExtra("parentIndex", 0));
		assertEquals(401, circle.getIntExtra("id", 0));
		AllProductListActivity stores = launch(circle);
		String shown = texts(rows((ListView) stores.findViewById(R.id.yhqs_list), 2));
		assertTrue(shown, shown.contains("海底捞(印象城店)") && shown.contains("甬城同城速递"));
	}
}
