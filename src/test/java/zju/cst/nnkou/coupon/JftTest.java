/*
 * Tests the JFT points-coupon screens: the list from Home with its banner and products, the detail
 * of product 16 with its stores, the comment links tagged type 4, and sharing, plus collecting
 * product 15 twice. detail(id) waits for a line that every JFT detail shows as a sign that loading
 * is done. The share chooser's item 0 posts to SHARE_MEDIA.SINA here, against item 1 in the coupon
 * detail test.
 */
package zju.cst.nnkou.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import zju.cst.nnkou.R;
import zju.cst.nnkou.home.HomeActivity;

public class JftTest extends CouponBase {

	private static JFTDetailActivity detail(int id) {
		JFTDetailActivity d = open(JFTDetailActivity.class, id);
		// The text that all JFT details show; once it appears, the product's own fields have also
		// been filled.
		waitFor(() -> texts(d.findViewById(android.R.id.content)).contains("一积分等于一元钱"));
		return d;
	}

	@Test
	public void theListShowsTheBannerAndTheProductsAndOpensOne() {
		HomeActivity home = home();
		click(home, R.id.jft);
		JftListActivity jft = follow(home);
		ListView list = (ListView) jft.findViewById(R.id.yhqs_list);
		ViewGroup pager = (ViewGroup) jft.findViewById(R.id.viewpager);
		// A count of 4 is the pull-to-refresh header plus three products.
		waitFor(() -> list.getCount() == 4 && texts(pager).length() > 0);
		assertEquals("银联积分通", ((TextView) jft.findViewById(R.id.title)).getText().toString());
		assertEquals("万达影城(万达广场店)\n万达积分观影券\n人均：40元|浏览:219人\n江东区四明中路999号\n",
				texts(pager.getChildAt(pager.getChildCount() - 1)));
		assertEquals("海底捞(天一店)\n海底捞积分抵扣券\n人均：50元|浏览:212人\n海曙区中山东路188号\n", row(list, 2));
		// Row 2, the second product after the header, opens the detail for product 16.
		tap(list, 2);
		Intent opened = shadowOf(jft).getNextStartedActivity();
		assertEquals(JFTDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(16, opened.getIntExtra("id", 0));
	}

	@Test
	public void theDetailShowsTheProductAndOpensStoresCommentsAndSharing() throws Exception {
		login(1);
		JFTDetailActivity d = detail(16);
		String shown = texts(d.findViewById(android.R.id.content));
		assertTrue(shown, shown.contains("海底捞积分抵扣券\n2026-01-01至2027-12-31\n一积分等于一元钱\n优惠详情\n海底捞积分抵扣券，全店通用，节假日通用。\n"));
		assertTrue(shown, shown.contains("可使用门店（2家）"));

		click(d, R.id.coupon_shops);
		JFTShopListActivity shops = follow(d);
		ExpandableListView list = (ExpandableListView) shops.findViewById(R.id.sorts_list);
		// The adapter stays null until the stores load, so it is checked before the group count is
		// read.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);

		click(d, R.id.check_commentsrl);
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());
		// Both comment links carry type 4, the same extra CommentTest passes when it opens the
		// list for product 16.
		assertEquals(4, next.getIntExtra("type", 0));
		click(d, R.id.publish_commentsrl);
		next = shadowOf(d).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(16, next.getIntExtra("id", 0));
		assertEquals(4, next.getIntExtra("type", 0));

		click(d, R.id.btn_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toast("分享成功.");
		SocializeEntity post = UMSocialService.posts.get(UMSocialService.posts.size() - 1);
		// The newest recorded post; item 0 of the chooser picked SINA.
		assertEquals(SHARE_MEDIA.SINA, post.platform);
		assertTrue(post.content.startsWith("牛扣优惠券:【海底捞积分抵扣券】海底捞积分抵扣券，全店通用"));
		assertTrue(post.content.endsWith("电子优惠券，随时随地，方便快捷！http://www.coupon-site.example/yhq/view-16.html"));
	}

	@Test
	public void collectAsksWhetherCollectedThenCollectsOnce() throws Exception {
		login(1);
		JFTDetailActivity d = detail(15);
		click(d, R.id.btn_store);
		toast("收藏成功!");
		ShadowToast.reset();
		click(d, R.id.btn_store);
		// Unlike the coupon detail, a second collect here is refused with an already-collected
		// toast, and the backend keeps a single entry.
		toast("该优惠券已被收藏!");
		assertEquals(1, collects(1, 15));
	}
}
