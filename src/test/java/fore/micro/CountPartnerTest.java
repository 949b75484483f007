/*
 * Drives the statistics screen and the partner list, then checks each against a second, direct
 * request to the same server. The helper api builds a signed form request for the same figures or
 * nickname pages the screens should show, so most expectations come from the server's answer
 * rather than from constants. The statistics test waits for each page's chart and compares five
 * text fields. It then draws two charts onto a recording canvas to check the top of the value axis
 * and the spacing of the labels. The partner tests pull the list up, pick a range and a sort from
 * popups, and replay lifecycle steps while offline and online.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.homepage.PartnerAty;
import fore.micro.activity.homepage.count.CountAty;
import fore.micro.util.MD5Utils;

/** Statistics (week, month, year pages) and partners. */
public class CountPartnerTest extends AppTest {

	/**
	 * The year page is checked only after the pager moves to index 2, and its returned data
	 * supplies max for the axis check below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
	public void countPagesShowTheServersFiguresAndAColumnChart() throws Exception {
		logIn();
		CountAty aty = open(CountAty.class);
		// Each id array must hold the chart holder at index 5, because checkPage waits on it
		// before reading the text fields at indices 0 to 4.
		checkPage(aty, "getMyTongjiWeek", new int[] { R.id.tv_weekfragment_num, R.id.tv_weekfragment_average,
				R.id.tv_weekfragment_total, R.id.tv_weekfragment_from, R.id.tv_weekfragment_to, R.id.weekchart });
		checkPage(aty, "getMyTongjiMonth", new int[] { R.id.tv_monthfragment_num, R.id.tv_monthfragment_average,
				R.id.tv_monthfragment_total, R.id.tv_monthfragment_from, R.id.tv_monthfragment_to, R.id.monthkchart });
		// the year page is made when the pager comes to it
		((ViewPager) aty.findViewById(R.id.count_vPager)).setCurrentItem(2, false);
		JSONObject y = checkPage(aty, "getMyTongjiYear", new int[] { R.id.tv_yearfragment_num, R.id.tv_yearfragment_average,
				R.id.tv_yearfragment_total, R.id.tv_yearfragment_from, R.id.tv_yearfragment_to, R.id.yearkchart });

		// the year's value axis tops out at max + 100000, added as a number
		List<String> drawn = new ArrayList<>();
		// the column labels (centred under their columns) are drawn side by side, none over the next
		List<float[]> labels = new ArrayList<>();
		// The anonymous Canvas draws nothing. It records every text passed to drawText, and for
		// centre-aligned paints it also records x and the measured width, so overlap can be tested
		// without reading pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float yy, Paint paint) {
				drawn.add(text);
				if (paint.getTextAlign() == Paint.Align.CENTER)
					labels.add(new float[] { x, paint.measureText(text) });
			}
		};
		((ViewGroup) aty.findViewById(R.id.yearkchart)).getChildAt(0).draw(canvas);
		// max comes as a string, and parseLong fails the test if it is not a whole number. For
		// example, max 250000 requires the label 350000, which a string join ("250000100000")
		// would not produce.
		long max = Long.parseLong(y.getString("max"));
		assertTrue(max > 0);
		assertTrue(drawn.toString(), drawn.contains(String.valueOf(max + 100000)));
		((ViewGroup) aty.findViewById(R.id.monthkchart)).getChildAt(0).draw(canvas);
		// Both charts append to one list, so the loop compares only neighbours whose x grows. Two
		// centred labels clear each other when their centres are at least half their summed widths
		// apart: widths 40 and 30 need 35 px.
		assertTrue(labels.size() > 2);
		for (int i = 1; i < labels.size(); i++)
			if (labels.get(i)[0] > labels.get(i - 1)[0]) // the month's labels follow the year's
				assertTrue(drawn.toString(), labels.get(i)[0] - labels.get(i - 1)[0] >= (labels.get(i)[1] + labels.get(i - 1)[1]) / 2);
	}

	/** Waits for the page's answer, compares it with the server's and returns it. */
	private static JSONObject checkPage(CountAty aty, String method, int[] ids) throws Exception {
		// The page counts as loaded once the chart holder has exactly one child, so the fields are
		// read only after the chart has been added.
		ViewGroup chart = (ViewGroup) aty.findViewById(ids[5]);
		waitFor(() -> chart.getChildCount() == 1);
		// The server is asked the same method for AGENT. On screen the two money fields carry a
		// leading ￥, while the count and the dates are shown bare.
		JSONObject d = api(method, "agent_id", AGENT);
		assertEquals(d.getString("order_num_total"), text(aty, ids[0]));
		assertEquals("￥" + d.getString("amount_average"), text(aty, ids[1]));
		assertEquals("￥" + d.getString("order_amount_total"), text(aty, ids[2]));
		assertEquals(d.getString("timefrom"), text(aty, ids[3]));
		assertEquals(d.getString("timeto"), text(aty, ids[4]));
		return d;
	}

	/**
	 * Pages hold 10 partners, so 13 partners give a full first page and 3 rows on the second. A
	 * third pull-up adds nothing and only toasts that everything is loaded.
	 */
	@Test
	public void partnersShowTheCountAPagedListAndReloadByRangeAndSort() throws Exception {
		logIn();
		PartnerAty aty = open(PartnerAty.class);
		ListView lv = list(aty, R.id.partner_listview);
		waitFor(() -> names(lv).size() == 10);
		assertEquals("我的合伙人(13)", text(aty, R.id.iv_partner_preson));
		assertEquals(expected("0", "0", "1"), names(lv));
		pull(lv, true);
		waitFor(() -> names(lv).size() == 13);
		assertEquals(expected("0", "0", "2"), names(lv).subList(10, 13));
		pull(lv, true);
		waitFor(() -> "所有数据已经加载完成!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, names(lv).size());

		List<String> byIncome = expected("0", "2", "1");
		pick(aty, R.id.tv_partner_tex2, 2);
		waitFor(() -> byIncome.equals(names(lv)));
		assertEquals("收入(从高到低)", text(aty, R.id.tv_partner_tex2));

		// the range keeps the sort
		List<String> weekByIncome = expected("2", "2", "1");
		pick(aty, R.id.tv_partner_tex1, 2);
		waitFor(() -> weekByIncome.equals(names(lv)));
		assertEquals("本周新增", text(aty, R.id.tv_partner_tex1));
		// The header count is expected to equal the size of the week's first page.
		assertEquals("我的合伙人(" + weekByIncome.size() + ")", text(aty, R.id.iv_partner_preson));
		// This guards that range 2 with sort 2 really differs from range 2 alone, so the wait
		// above would fail if picking the range dropped the sort.
		assertFalse(expected("2", "0", "1").equals(weekByIncome));
	}

	@Test
	public void partnersOpenedOfflineStartByPullingUpAndAReloadBeforeAPullUpKeepsThePagesInOrder() throws Exception {
		logIn();
		network(false);
		// The activity is built with a controller rather than open, so the test can later drive
		// pause, stop, restart, start and resume on it.
		ActivityController<PartnerAty> controller = Robolectric.buildActivity(PartnerAty.class).setup();
		ListView lv = list(controller.get(), R.id.partner_listview);
		waitForFirstLoad(controller.get());
		network(true);
		pull(lv, true); // no first page yet: the pull-up brings it
		waitFor(() -> count(lv) == 10);
		List<String> pages = expected("0", "0", "1");
		assertEquals(pages, names(lv));

		// back on the screen (a reload of page one) and a pull-up before the reload's answer
		controller.pause().stop().restart().start().resume();
		pull(lv, true);
		// The wait uses >= 13 because the reload and the pull-up can answer in either order.
		// waitForAnswers lets any outstanding reply land before the check, which expects page one
		// then page two with no repeat.
		waitFor(() -> count(lv) >= 13);
		waitForAnswers();
		pages.addAll(expected("0", "0", "2"));
		assertEquals(pages, names(lv));
	}

	/** Opens the popup under a filter label and picks a line. */
	private static void pick(PartnerAty aty, int label, int line) {
		// The popup must close after a choice, and the assertion below catches a picker that stays
		// open.
		aty.findViewById(label).performClick();
		PopupWindow pop = popup();
		((ListView) pop.getContentView().findViewById(R.id.section_list)).performItemClick(null, line, line);
		assertFalse(pop.isShowing());
	}

	/** The nicknames the server lists for that range, sort and page. */
	private static List<String> expected(String range, String sort, String page) throws Exception {
		// num is fixed at 10, the page size the screen shows, so page n here lines up with the
		// screen's nth page.
		JSONArray a = api("getMyFirst", "agent_id", AGENT, "newpreson", range, "orderby", sort, "p", page, "num", "10")
				.getJSONArray("first_list");
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getJSONObject(i).getString("nickname"));
		return l;
	}

	private static List<String> names(ListView lv) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < count(lv); i++)
			l.add(text(row(lv, i), R.id.tv_partner_name));
		return l;
	}

	/** Asks the shop server directly, signed as the app signs. */
	private static JSONObject api(String method, String... kv) throws Exception {
		// Each key/value pair goes both into map, which is signed, and into the URL-encoded body.
		// kv must have an even length, or kv[i + 1] throws.
		HashMap<String, String> map = new HashMap<>();
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
			body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
		}
		// The millisecond timestamp is sent as t, and it is signed together with its last five
		// characters, as the app signs.
		String t = String.valueOf(System.currentTimeMillis());
		body.append("tk=").append(MD5Utils.getSignature(map, t, t.substring(t.length() - 5))).append("&t=").append(t);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		// Any code other than "1" fails the test and prints the whole reply; otherwise only the
		// data object is returned.
		assertEquals(r.toString(), "1", r.getString("code"));
		return r.getJSONObject("data");
	}
}
