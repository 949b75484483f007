/*
 * Exercises the found goods list, the goods search screen and where the found adapter inserts new
 * entries. The screen tests wait for the first page of 10, then change the sort, the class and
 * price filter, the sales toggle and the pull direction. They read row titles to tell which page
 * or order came back. A row tap opens a panel, and its detail link starts the goods detail and
 * stores the item id in shared preferences. The adapter test needs no network and checks positions
 * inside the list, at its end and beyond it.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.found.FoundMainAty;
import fore.micro.activity.found.ShopSearchActivity;
import fore.micro.activity.homepage.purchase.ListDetailstAty;
import fore.micro.adapter.FoundAdapter;
import fore.micro.info.FoundInfo;
import fore.micro.util.SharedPreferencesUtil;

/** Found, goods search, and the found list's adding and paging rules. */
public class FoundTest extends AppTest {

	@Test
	public void foundSortsFiltersTogglesSalesAndOpensDetailsFromTheRowPanel() throws Exception {
		logIn();
		FoundMainAty aty = open(FoundMainAty.class);
		ListView lv = list(aty, R.id.found_listview);
		waitFor(() -> count(lv) == 10);
		assertEquals("潮汕牛肉丸", title(lv, 0));
		// the activity hears the list's scrolls: rows that scroll into view animate
		lv.setSelection(5);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		assertNotNull(lv.getChildAt(lv.getChildCount() - 1).getAnimation());

		aty.findViewById(R.id.tv_found_tex1).performClick();
		((ListView) popup().getContentView().findViewById(R.id.section_list)).performItemClick(null, 3, 3);
		waitFor(() -> count(lv) == 10 && "男士羽绒服".equals(title(lv, 0)));
		assertEquals("价格从高到低", text(aty.findViewById(R.id.tv_found_tex1)));

		aty.findViewById(R.id.tv_found_tex3).performClick();
		View pop = popup().getContentView();
		GridView classes = (GridView) pop.findViewById(R.id.section_grid);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		classes.performItemClick(null, 1, 1);
		((EditText) pop.findViewById(R.id.ed_pop_price1)).setText("100");
		((EditText) pop.findViewById(R.id.ed_pop_price2)).setText("300");
		pop.findViewById(R.id.bt_pop_ok).performClick();
		// Class 1 with prices from 100 to 300 leaves four goods.
		waitFor(() -> count(lv) == 4);
		assertEquals("明前龙井250克 安吉白茶礼盒 广式月饼礼盒 每日坚果礼盒", texts(lv, R.id.tv_found_name));

		// the sales toggle drops the sort and the filter
		aty.findViewById(R.id.tv_found_tex2).performClick();
		assertEquals("销量排序", ShadowToast.getTextOfLatestToast());
		waitFor(() -> count(lv) == 10 && "潮汕牛肉丸".equals(title(lv, 0)));

		View row = row(lv, 1);
		// The first tap only expands the row's panel (view2). The detail link inside it starts the
		// detail and saves item 17 for it.
		row.performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.view2).getVisibility());
		row.findViewById(R.id.tv_found_details).performClick();
		assertEquals(ListDetailstAty.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("17", SharedPreferencesUtil.getInstance(aty).getString("item_id", ""));
	}

	@Test
	public void priceFilterRefusesMissingOrReversedPricesAndAMissingClass() {
		logIn();
		FoundMainAty aty = open(FoundMainAty.class);
		ListView lv = list(aty, R.id.found_listview);
		waitFor(() -> count(lv) == 10);
		aty.findViewById(R.id.tv_found_tex3).performClick();
		PopupWindow pop = popup();
		View ok = pop.getContentView().findViewById(R.id.bt_pop_ok);
		EditText from = (EditText) pop.getContentView().findViewById(R.id.ed_pop_price1);
		EditText to = (EditText) pop.getContentView().findViewById(R.id.ed_pop_price2);
		// The cases run in order on the same popup. The fourth reaches the class check only
		// because 100 and 300 pass the price checks while no class has been picked.
		String[][] cases = { { "", "300", "请输入 开始筛选价格！" }, { "100", "", "请输入 结束筛选价格！" },
				{ "100", "100", "请输入 开始筛选价格必须大于结束价格！" }, { "100", "300", "请选择商品类别！" } };
		for (String[] c : cases) {
			from.setText(c[0]);
			to.setText(c[1]);
			ok.performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// After every refusal the popup must still be open.
		assertTrue(pop.isShowing());
	}

	@Test
	public void searchFindsGoodsByKeywordAndOpensTheirDetail() {
		logIn();
		FoundMainAty found = open(FoundMainAty.class);
		found.findViewById(R.id.bt_foundmain_search).performClick();
		Intent search = nextStarted();
		assertEquals(ShopSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen is opened with the intent the found screen started, so any extras it
		// carries reach it.
		ShopSearchActivity aty = open(ShopSearchActivity.class, search);
		((EditText) aty.findViewById(R.id.ed_shopsearch_keyword)).setText("礼盒");
		aty.findViewById(R.id.bt_shopsearch_search).performClick();
		ListView lv = (ListView) aty.findViewById(R.id.shopsearch_listview);
		waitFor(() -> count(lv) > 0);
		assertEquals("每日坚果礼盒 广式月饼礼盒 安吉白茶礼盒", texts(lv, R.id.tv_found_name));
		row(lv, 2).findViewById(R.id.iv_found_img).performClick();
		assertEquals(ListDetailstAty.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("18", SharedPreferencesUtil.getInstance(aty).getString("item_id", ""));
	}

	@Test
	public void addItemsInsertsAtAnInRangePositionAndAppendsOtherwise() {
		List<FoundInfo> list = new ArrayList<>(Arrays.asList(info("a"), info("b")));
		FoundAdapter a = new FoundAdapter(list, RuntimeEnvironment.getApplication());
		a.addItems(1, Arrays.asList(info("x")));
		a.addItems(3, Arrays.asList(info("y")));
		a.addItems(9, Arrays.asList(info("z")));
		a.addItems(-1, Arrays.asList(info("w")));
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++)
			s.append(((FoundInfo) a.getItem(i)).title);
		assertEquals("axbyzw", s.toString());
	}

	@Test
	public void pullUpLoadsTheNextPageAndRefreshStartsAgainAtPageOne() throws Exception {
		logIn();
		FoundMainAty aty = open(FoundMainAty.class);
		ListView lv = list(aty, R.id.found_listview);
		waitFor(() -> count(lv) == 10);
		// Pulling up adds page two after the first ten. Pulling down replaces everything with page
		// one, so the count drops back to 10 instead of growing.
		pull(lv, true);
		waitFor(() -> count(lv) == 20);
		assertEquals("男士帆布鞋", title(lv, 10));
		pull(lv, false);
		waitFor(() -> count(lv) == 10);
		assertEquals("潮汕牛肉丸", title(lv, 0));
	}

	private static FoundInfo info(String title) {
		// Only title is filled in, and that is all the adapter test reads.
		FoundInfo i = new FoundInfo();
		i.title = title;
		return i;
	}
}
