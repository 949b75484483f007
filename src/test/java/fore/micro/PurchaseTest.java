/*
 * Drives the supplier market, a supplier's shop page and the supplier search screen against the
 * test server. Lists fill ten rows at a time and each pull-up adds the next page, so counts of 10,
 * 11 and 13 mark which answers have arrived. Filter tests open a popup and pick an entry through
 * click, which builds the row view as the list would. They wrap the action that starts a reload in
 * reload, so the worker takes it before the main looper lays out the list again. Search tests type
 * into the screen's edit box and read both results and keyword history from the same list view.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.homepage.purchase.PurchaseAty;
import fore.micro.activity.homepage.purchase.PurchaseListAty;
import fore.micro.activity.homepage.purchase.PurchaseSearchAty;

/** The supplier market (list, filters, shop page) and supplier search with its SQLite history. */
public class PurchaseTest extends AppTest {

	/**
	 * Opened as a tab, the market hides its back button; opened from home with "mak" set to "1",
	 * its back button finishes the screen. The list reaches 13 rows on the second pull, and a
	 * third pull only toasts that all data has loaded while the count stays 13.
	 */
	@Test
	public void marketPagesSuppliersAndOpensAShopWithHeaderAndPagedGoods() throws Exception {
		logIn();
		assertEquals(View.GONE, open(PurchaseAty.class).findViewById(R.id.iv_purchase_back).getVisibility()); // tab 3
		PurchaseAty aty = open(PurchaseAty.class, market().putExtra("mak", "1")); // from home
		ListView list = list(aty, R.id.purchase_listview);
		waitFor(() -> count(list) == 10);
		pull(list, true);
		waitFor(() -> count(list) == 13);
		pull(list, true);
		waitFor(() -> "所有数据已经加载完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, count(list));

		View row = row(list, 0);
		assertEquals("广州潮衣坊", text(row, R.id.tv_purchase_name));
		// Tapping a supplier both starts the shop page and stores the supplier's id in
		// Appcontents.supplier_id; the offline test sets that field by hand before opening the
		// shop page.
		row.performClick();
		Intent shop = nextStarted();
		assertEquals(PurchaseListAty.class.getName(), shop.getComponent().getClassName());
		assertEquals("1", Appcontents.supplier_id);
		PurchaseListAty page = open(PurchaseListAty.class, shop);
		ListView goods = list(page, R.id.purchaselist_listview);
		// The shop header and the goods come in separate answers, so the wait covers both ten
		// goods and a non-empty name.
		waitFor(() -> count(goods) == 10 && text(page, R.id.tv_purchases_name).length() > 0);
		// Name, class, province, goods count and shop count, joined with single spaces.
		assertEquals("广州潮衣坊 男装 广东 11 86", text(page, R.id.tv_purchases_name) + " " + text(page, R.id.tv_purchases_class)
				+ " " + text(page, R.id.tv_purchases_place) + " " + text(page, R.id.tv_purchases_num) + " "
				+ text(page, R.id.tv_purchases_shopnum));
		pull(goods, true);
		waitFor(() -> count(goods) == 11);

		aty.findViewById(R.id.iv_purchase_back).performClick();
		assertTrue(aty.isFinishing());
	}

	@Test
	public void marketAndShopOpenedOfflineStartByPullingUp() throws Exception {
		logIn();
		network(false);
		PurchaseAty market = open(PurchaseAty.class, market().putExtra("mak", "1"));
		// No supplier row is tapped here, so the id the shop page needs is set directly.
		Appcontents.supplier_id = "1";
		PurchaseListAty shop = open(PurchaseListAty.class);
		ListView list = list(market, R.id.purchase_listview), goods = list(shop, R.id.purchaselist_listview);
		waitForFirstLoad(market);
		waitForFirstLoad(shop);
		network(true);
		pull(list, true); // no first page yet: the pull-up brings it
		pull(goods, true);
		waitFor(() -> count(list) == 10 && count(goods) == 10);
		assertEquals("广州潮衣坊", text(row(list, 0), R.id.tv_purchase_name));
	}

	/**
	 * Picking the fourth sort entry (index 3, 入驻时间) asks for the newest suppliers first and
	 * reloads from page one, so the list drops from 13 rows back to 10. The class chosen
	 * afterwards keeps that order.
	 */
	@Test
	public void sortAndTwoLevelClassReloadTheListFromPageOne() throws Exception {
		logIn();
		PurchaseAty aty = open(PurchaseAty.class, market());
		ListView list = list(aty, R.id.purchase_listview);
		waitFor(() -> count(list) == 10);
		pull(list, true);
		waitFor(() -> count(list) == 13);

		aty.findViewById(R.id.tv_purchase_tex1).performClick();
		ListView sorts = (ListView) popup().getContentView().findViewById(R.id.section_list);
		reload(aty, () -> click(sorts, 3)); // 入驻时间: newest first
		waitFor(() -> count(list) == 10 && "珠海新潮男装".equals(text(row(list, 0), R.id.tv_purchase_name)));
		assertEquals("入驻时间", text(aty, R.id.tv_purchase_tex1));

		aty.findViewById(R.id.tv_purchase_tex2).performClick();
		PopupWindow pop = popup();
		ListView first = (ListView) pop.getContentView().findViewById(R.id.lv1);
		ListView second = (ListView) pop.getContentView().findViewById(R.id.lv2);
		// The first-level classes arrive from the server, so the test waits for the adapter before
		// counting its two entries.
		waitFor(() -> first.getAdapter() != null);
		assertEquals(2, first.getAdapter().getCount());
		// Choosing the second class (食品) toasts its name and fills the second list with its
		// subclasses.
		click(first, 1);
		assertEquals("食品", ShadowToast.getTextOfLatestToast());
		waitFor(() -> second.getAdapter() != null);
		assertEquals(View.VISIBLE, second.getVisibility());
		assertEquals("零食 茶叶", text(row(second, 0)) + " " + text(row(second, 1)));
		reload(aty, () -> click(second, 1));
		assertFalse(pop.isShowing());
		// 茶叶 suppliers, newest first as the sort chosen before still holds
		waitFor(() -> count(list) == 3);
		assertEquals("千岛湖茶叶铺 安吉白茶园 西湖龙井茶庄", texts(list, R.id.tv_purchase_name));
	}

	@Test
	public void provinceNeedsAChoiceToConfirmAndResetClearsTheChoiceAndReloads() throws Exception {
		logIn();
		PurchaseAty aty = open(PurchaseAty.class, market());
		ListView list = list(aty, R.id.purchase_listview);
		waitFor(() -> count(list) == 10);

		aty.findViewById(R.id.tv_purchase_tex3).performClick();
		PopupWindow pop = popup();
		AdapterView<?> grid = (AdapterView<?>) pop.getContentView().findViewById(R.id.section_grid);
		TextView chosen = (TextView) pop.getContentView().findViewById(R.id.place_class);
		// The test waits on the grid until both provinces have arrived.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Confirming with no province chosen must only toast and leave the popup open.
		pop.getContentView().findViewById(R.id.bt_place_ok).performClick();
		assertEquals("请选择发货地！", ShadowToast.getTextOfLatestToast());
		assertTrue(pop.isShowing());
		click(grid, 1);
		assertEquals("浙江", chosen.getText().toString());
		// Choosing 浙江 narrows the list to six suppliers, all showing that province.
		reload(aty, () -> pop.getContentView().findViewById(R.id.bt_place_ok).performClick());
		assertFalse(pop.isShowing());
		waitFor(() -> count(list) == 6);
		for (int i = 0; i < 6; i++)
			assertEquals("浙江", text(row(list, i), R.id.tv_purchase_place));

		aty.findViewById(R.id.tv_purchase_tex3).performClick();
		PopupWindow again = popup();
		AdapterView<?> grid2 = (AdapterView<?>) again.getContentView().findViewById(R.id.section_grid);
		TextView chosen2 = (TextView) again.getContentView().findViewById(R.id.place_class);
		waitFor(() -> grid2.getAdapter() != null);
		click(grid2, 0);
		assertEquals("广东", chosen2.getText().toString());
		// The adapter captured here lets the wait below detect the reload, which replaces it.
		BaseAdapter before = adapter(list);
		reload(aty, () -> again.getContentView().findViewById(R.id.bt_place_reset).performClick());
		assertEquals("", chosen2.getText().toString());
		assertFalse(again.isShowing());
		waitFor(() -> adapter(list) != before); // reloaded from page one
	}

	/**
	 * Searching 茶 lists three shops, and tapping the third stores supplier id 12. A reopened
	 * screen lists the keyword as history; tapping it puts the keyword back in the edit box and
	 * searches again.
	 */
	@Test
	public void searchFindsShopsAndTheReopenedScreenShowsTheKeywordToSearchAgain() throws Exception {
		logIn();
		open(PurchaseAty.class, market()).findViewById(R.id.bt_purchase_search).performClick();
		Intent intent = nextStarted();
		assertEquals(PurchaseSearchAty.class.getName(), intent.getComponent().getClassName());
		PurchaseSearchAty aty = open(PurchaseSearchAty.class, intent);
		ListView list = search(aty, "茶");
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("西湖龙井茶庄", text(row(list, 0), R.id.tv_purchase_name));
		click(list, 2);
		assertEquals(PurchaseListAty.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("12", Appcontents.supplier_id);

		PurchaseSearchAty reopened = open(PurchaseSearchAty.class, intent);
		ListView history = (ListView) reopened.findViewById(R.id.search_record_list);
		assertEquals("茶", history(history));
		click(history, 0);
		assertEquals("茶", ((EditText) reopened.findViewById(R.id.purchasesearch_search_edit)).getText().toString());
		waitFor(() -> history.getAdapter().getCount() == 3
				&& "西湖龙井茶庄".equals(text(row(history, 0), R.id.tv_purchase_name)));
		search(reopened, "手机"); // no shop matches: the last keyword's shops go
		waitFor(() -> history.getAdapter().getCount() == 0);
	}

	/**
	 * Four searches are made: 茶, a blank keyword, 潮, and 潮 with a trailing space. The reopened
	 * history reads 潮 潮 茶, newest first: the blank keyword is left out, while 潮 and 潮 with its
	 * space count as separate entries.
	 */
	@Test
	public void historyKeepsEveryNonBlankKeywordNewestFirstAndClearingLasts() throws Exception {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseSearchAty.class);
		PurchaseSearchAty aty = open(PurchaseSearchAty.class, intent);
		for (String keyword : new String[] { "茶", "  ", "潮", "潮 " })
			search(aty, keyword);

		PurchaseSearchAty reopened = open(PurchaseSearchAty.class, intent);
		ListView history = (ListView) reopened.findViewById(R.id.search_record_list);
		assertEquals("潮 潮 茶", history(history));
		// Clearing empties the shown list, and a screen opened afterwards shows none either, so
		// the clearing reaches the stored history and not just the adapter.
		reopened.findViewById(R.id.purchasesearch_cleanrecord).performClick();
		assertEquals(0, history.getAdapter().getCount());
		ListView after = (ListView) open(PurchaseSearchAty.class, intent).findViewById(R.id.search_record_list);
		assertEquals(0, after.getAdapter().getCount());
	}

	/**
	 * A market intent without the "mak" extra; callers add "mak" = "1" to open the market as from
	 * home.
	 */
	private static Intent market() {
		return new Intent(RuntimeEnvironment.getApplication(), PurchaseAty.class);
	}

	/**
	 * Types the keyword and taps search, returning the list view that shows results and history
	 * alike.
	 */
	private static ListView search(PurchaseSearchAty aty, String keyword) {
		((EditText) aty.findViewById(R.id.purchasesearch_search_edit)).setText(keyword);
		aty.findViewById(R.id.purchasesearch_seachbtn).performClick();
		return (ListView) aty.findViewById(R.id.search_record_list);
	}

	/**
	 * Joins the rows' texts with single spaces; for example, rows 潮 and 茶 give "潮 茶", and an empty
	 * list gives "".
	 */
	private static String history(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? " " : "").append(text(row(list, i)));
		return s.toString();
	}

	/**
	 * Runs a filter action and waits, without running the main looper, until the screen's worker has taken the
	 * reload: PurchaseAty.isPullToRefresh notifies the adapter on that worker, which throws (and the reload is
	 * lost) when a layout pass came in between.
	 */
	private static void reload(PurchaseAty aty, Runnable action) throws Exception {
		ThreadPoolExecutor pool = pool(aty);
		// The completed count is read before the action, so only a task finished after it ends the
		// wait; after 10000 ms the assert fails with "worker idle".
		long done = pool.getCompletedTaskCount(), end = System.currentTimeMillis() + 10000;
		action.run();
		while (pool.getCompletedTaskCount() == done) {
			assertTrue("worker idle", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	/**
	 * Calls the item-click listener with a fresh row view from the adapter, passing i as both the
	 * position and the id.
	 */
	private static void click(AdapterView<?> v, int i) {
		v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
	}
}
