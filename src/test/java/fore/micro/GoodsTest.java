/*
 * Follows a shopper from the supplier list into a supplier's header, goods tab and brief. It also
 * follows found goods into their detail, carousel, description page, agency guide and share
 * dialog. Each screen is opened from the intent the previous tap started, and the test waits for
 * its name field to show the expected title before reading other fields. Finishing the guide for a
 * shop changes the detail's button from applying to distributing. It also moves the shared link
 * from the licensing page to the goods page. Share results are read from OnekeyShare's last shared
 * parameters and last platform.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.framework.Platform;
import fore.micr.R;
import fore.micro.activity.found.FoundMainAty;
import fore.micro.activity.homepage.purchase.AuthorizedguideAty;
import fore.micro.activity.homepage.purchase.ListDetailstAty;
import fore.micro.activity.homepage.purchase.MoredescriptionAty;
import fore.micro.activity.homepage.suppliers.GoodsShowAty;
import fore.micro.activity.homepage.suppliers.SupplierBriefAty;
import fore.micro.activity.homepage.suppliers.SupplierDetailsAty;
import fore.micro.activity.homepage.suppliers.SuppliersAty;

/** Suppliers, goods detail and share. */
public class GoodsTest extends AppTest {

	/**
	 * Rows 0 and 4 differ in verification and brief, so both are opened. The last part checks a
	 * brief opened while the second detail has only been created.
	 */
	@Test
	public void supplierRowsOpenTheirHeaderGoodsPagesAndBrief() throws Exception {
		logIn();
		SuppliersAty suppliers = open(SuppliersAty.class);
		ListView lv = list(suppliers, R.id.suppliers_listview);
		waitFor(() -> count(lv) == 10);

		SupplierDetailsAty detail = detail(lv, 0, "广州潮衣坊");
		assertEquals("认证成功", text(detail, R.id.tv_supplierdetails_authentication));
		assertEquals(5f, ((RatingBar) detail.findViewById(R.id.ratingBar)).getRating(), 0f);
		// The join date is expected 400 days before now as yyyy-MM-dd in the default zone. The L
		// suffix keeps the product in long arithmetic, because 400 * 86400000 = 34,560,000,000
		// would overflow an int.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 400 * 86400000L)),
				text(detail, R.id.tv_supplierdetails_time));
		detail.findViewById(R.id.iv_supplierdetailsde_tab2).performClick();
		assertEquals("tab2", detail.getTabHost().getCurrentTabTag());
		assertEquals("专注男装十年，自有工厂，支持一件代发。", text(open(SupplierBriefAty.class), R.id.tv_supplierbrief_synopsis));

		GoodsShowAty goods = open(GoodsShowAty.class);
		ListView gl = list(goods, R.id.goodshow_listview);
		waitFor(() -> count(gl) == 10);
		assertEquals("棒球帽", title(gl, 0));
		row(gl, 0).findViewById(R.id.tv_found_distribution).performClick(); // shop 101 not authorized: the guide
		// The guide receives shop 101's licensing page as its share_link extra.
		assertEquals(site() + "page/licensing_101", nextStarted().getStringExtra("share_link"));
		// This supplier has 11 goods, so one pull-up adds a single row after the first 10.
		pull(gl, true);
		waitFor(() -> count(gl) == 11);
		assertEquals("男士羽绒服", title(gl, 10));

		detail = detail(lv, 4, "深圳型男馆");
		assertEquals("未认证", text(detail, R.id.tv_supplierdetails_authentication));
		assertEquals("暂无简介！", text(open(SupplierBriefAty.class), R.id.tv_supplierbrief_synopsis));

		// the brief opened before the details arrive shows no other supplier's brief
		detail(lv, 0, "广州潮衣坊");
		row(lv, 4).performClick();
		// Only create runs on this detail, and its header is not waited for before the brief is
		// read.
		Robolectric.buildActivity(SupplierDetailsAty.class, nextStarted()).create();
		assertEquals("暂无简介！", text(open(SupplierBriefAty.class), R.id.tv_supplierbrief_synopsis));
	}

	@Test
	public void goodsDetailShowsFieldsCarouselAndMoreAndAppliesForTheAgency() throws Exception {
		logIn();
		ListView found = list(open(FoundMainAty.class), R.id.found_listview);
		waitFor(() -> count(found) == 10);
		row(found, 3).findViewById(R.id.iv_found_img).performClick();
		Intent toDetail = nextStarted();
		ListDetailstAty detail = openDetail(toDetail, "纯棉男士T恤");
		// The four fields are joined with spaces so that one failing assertion shows them all.
		assertEquals("59.00 8.00 广东 服装", text(detail, R.id.tv_listdetailst_retailprice) + " "
				+ text(detail, R.id.tv_listdetailst_commision) + " " + text(detail, R.id.tv_listdetailst_place) + " "
				+ text(detail, R.id.tv_listdetailst_belt));
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_purchaselist_viewpager);
		LinearLayout dots = (LinearLayout) detail.findViewById(R.id.viewpurchaselist_group);
		// Three carousel images give three dots. After paging to index 2 the first dot is off and
		// the third is on.
		assertEquals(3, dots.getChildCount());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.ad_gallery_off, bg(dots.getChildAt(0)));
		assertEquals(R.drawable.ad_gallery_on, bg(dots.getChildAt(2)));

		detail.findViewById(R.id.ll_listdetailst_more).performClick();
		Intent more = nextStarted();
		MoredescriptionAty page = open(MoredescriptionAty.class, more);
		// The description page loads the goods' desc page in its WebView.
		assertEquals(site() + "page/desc_1", shadowOf((WebView) page.findViewById(R.id.wv_moredescription)).getLastLoadedUrl());
		network(false); // offline the page says so and leaves the screen free
		open(MoredescriptionAty.class, more);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network(true);

		assertEquals("申请代理", text(detail, R.id.btn_Listdetailst_submit));
		detail.findViewById(R.id.btn_Listdetailst_submit).performClick();
		AuthorizedguideAty guide = open(AuthorizedguideAty.class, nextStarted());
		guide.findViewById(R.id.iv_authorizedguide_start).performClick();
		// Item 0 of the share dialog is chosen. Before authorization the share carries the
		// licensing link.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(site() + "page/licensing_101", OnekeyShare.lastShared.getUrl());
		guide.findViewById(R.id.iv_authorizedguide_finish).performClick();
		// The guide closes itself after the finish tap and toasts success.
		waitFor(guide::isFinishing);
		assertEquals("授权成功,返回上级页面就可以继续分销商品啦!", ShadowToast.getTextOfLatestToast());

		// authorized now: the detail offers the share of the goods itself
		detail = openDetail(toDetail, "纯棉男士T恤");
		assertEquals("立即分销", text(detail, R.id.btn_Listdetailst_submit));
		detail.findViewById(R.id.btn_Listdetailst_submit).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(site() + "page/item_1", OnekeyShare.lastShared.getUrl());

		// the carousel's timer ends with the screen
		ActivityController<ListDetailstAty> closing = Robolectric.buildActivity(ListDetailstAty.class, toDetail).setup();
		waitFor(() -> "纯棉男士T恤".equals(text(closing.get(), R.id.tv_listdetailst_name)));
		// mTimer is private, so reflection reads it. Scheduling on a cancelled Timer throws
		// IllegalStateException, which shows that destroy stopped the carousel.
		Field f = ListDetailstAty.class.getDeclaredField("mTimer");
		f.setAccessible(true);
		Timer carousel = (Timer) f.get(closing.get());
		closing.destroy();
		assertThrows(IllegalStateException.class, () -> carousel.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 60000));
	}

	@Test
	public void distributeOpensTheGuideThenSharesTheGoodsWithEachPlatformsTextRules() {
		logIn();
		ListView unauthorized = list(open(FoundMainAty.class), R.id.found_listview);
		waitFor(() -> count(unauthorized) == 10);
		// not yet authorized for shop 103: the guide opens with its licensing link, and finishing it authorizes
		row(unauthorized, 0).findViewById(R.id.tv_found_distribution).performClick();
		Intent toGuide = nextStarted();
		assertEquals(AuthorizedguideAty.class.getName(), toGuide.getComponent().getClassName());
		assertEquals(site() + "page/licensing_103", toGuide.getStringExtra("share_link"));
		AuthorizedguideAty guide = open(AuthorizedguideAty.class, toGuide);
		guide.findViewById(R.id.iv_authorizedguide_finish).performClick();
		waitFor(guide::isFinishing);

		ListView found = list(open(FoundMainAty.class), R.id.found_listview);
		waitFor(() -> count(found) == 10);
		View row = row(found, 0);
		String url = site() + "page/item_13", img = site() + "img/goods_13a.png";
		// From the expected strings, the two Weibo platforms put the link into the text after the
		// title. SinaWeibo leaves the image URL null, while Wechat and TencentWeibo send the
		// goods' first image.
		String[] expected = { "Wechat 潮汕牛肉丸 潮汕牛肉丸 " + url + " " + img,
				"SinaWeibo 潮汕牛肉丸 潮汕牛肉丸 " + url + " " + url + " null",
				"TencentWeibo 潮汕牛肉丸 潮汕牛肉丸 " + url + " " + url + " " + img };
		for (int i = 0; i < expected.length; i++) {
			// Each round reopens the row panel and the share dialog. The toast is reset before the
			// pick, so the success toast below belongs to this share.
			row.performClick();
			row.findViewById(R.id.tv_found_distribution).performClick();
			ShadowToast.reset();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			// Idling the main looper lets work posted to the main thread run before lastShared is
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			Platform.ShareParams shared = OnekeyShare.lastShared;
			assertEquals(expected[i], OnekeyShare.lastPlatform.getName() + " " + shared.getTitle() + " " + shared.getText()
					+ " " + shared.getUrl() + " " + shared.getImageUrl());
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		}
	}

	/** Taps a supplier row and opens the detail it starts, once its header has loaded. */
	private static SupplierDetailsAty detail(ListView lv, int row, String title) {
		row(lv, row).performClick();
		Intent intent = nextStarted();
		assertEquals(SupplierDetailsAty.class.getName(), intent.getComponent().getClassName());
		SupplierDetailsAty detail = open(SupplierDetailsAty.class, intent);
		// The supplier name in the header doubles as the load signal, and the detail is returned
		// only once it matches.
		waitFor(() -> title.equals(text(detail, R.id.tv_suppliers_title)));
		return detail;
	}

	/**
	 * Checks that the intent targets the goods detail, opens it, and waits until its name field
	 * shows title, so callers read loaded fields.
	 */
	private static ListDetailstAty openDetail(Intent intent, String title) {
		assertEquals(ListDetailstAty.class.getName(), intent.getComponent().getClassName());
		ListDetailstAty detail = open(ListDetailstAty.class, intent);
		waitFor(() -> title.equals(text(detail, R.id.tv_listdetailst_name)));
		return detail;
	}
}
