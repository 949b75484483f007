/*
 * Checks MainAty's tab host, the home page and the code-scan path. RADIOS[i] maps to tag
 * "tab"+(i+1) and to PAGES[i], and tabIntent reads each tab's intent through Robolectric's TabHost
 * shadows. The back-key test relies on the shared "mun" preference, which a back press on a tab
 * page sets to "1" and the running main screen resets to "0" while returning to the first tab.
 * Home and scan tests log in first, wait for the server's figures, and empty the started-intent
 * queue with while (nextStarted() != null) before steps that must see only their own intents.
 * Scanner answers are fed back through receiveResult.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.AdvertisingDisplayAty;
import fore.micro.activity.MainAty;
import fore.micro.activity.found.FoundMainAty;
import fore.micro.activity.homepage.HomePageMainAty;
import fore.micro.activity.homepage.PartnerAty;
import fore.micro.activity.homepage.count.CountAty;
import fore.micro.activity.homepage.income.IncomeAty;
import fore.micro.activity.homepage.order.OrderAty;
import fore.micro.activity.homepage.purchase.PurchaseAty;
import fore.micro.activity.homepage.qrcode.CaptureWebViewAty;
import fore.micro.activity.homepage.suppliers.SuppliersAty;
import fore.micro.activity.login.LoginAty;
import fore.micro.activity.my.MyMainAty;
import fore.micro.activity.my.SystemUpdateAty;
import fore.micro.activity.news.NewsMainAty;
import fore.micro.info.GlobalInfo;
import fore.micro.util.SharedPreferencesUtil;

/** The main tabs, the home page and scanning a code. */
public class MainTabsTest extends AppTest {
	/**
	 * Parallel to RADIOS: index i is the page that tab i+1 shows.
	 */
	private static final Class<?>[] PAGES = { HomePageMainAty.class, FoundMainAty.class, PurchaseAty.class,
			NewsMainAty.class, MyMainAty.class };
	private static final int[] RADIOS = { R.id.radio_1, R.id.radio_2, R.id.radio_3, R.id.radio_4, R.id.radio_5 };

	@Test
	public void radioButtonsSwitchTheFiveTabsAndColourTheChosenOne() {
		logIn();
		MainAty main = open(MainAty.class);
		// The chosen tab's text is orange and all others are gray.
		int orange = main.getResources().getColor(R.color.orange_color_text), gray = main.getResources().getColor(R.color.gray);
		for (int k = 1; k <= 5; k++) {
			// k runs 1 to 5, so i visits 1, 2, 3, 4 and then 0; the first tab is clicked last,
			// after another tab was chosen, so switching back to it is covered too.
			int i = k % 5;
			main.findViewById(RADIOS[i]).performClick();
			assertEquals("tab" + (i + 1), main.getTabHost().getCurrentTabTag());
			assertEquals(PAGES[i].getName(), tabIntent(main, i).getComponent().getClassName());
			for (int j = 0; j < 5; j++)
				assertEquals(j == i ? orange : gray, ((RadioButton) main.findViewById(RADIOS[j])).getCurrentTextColor());
		}
		// The second tab's intent carries mak "2".
		assertEquals("2", tabIntent(main, 1).getStringExtra("mak"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void backOnATabReturnsToHomeAndBackTwiceOnMainQuits() {
		logIn();
		// Kept as a controller so the screen can be destroyed at the end.
		ActivityController<MainAty> controller = Robolectric.buildActivity(MainAty.class).setup();
		MainAty main = controller.get();
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(main);
		// Tabs 2 to 5; the first tab is where the back key leads.
		for (int i = 1; i < 5; i++) {
			main.findViewById(RADIOS[i]).performClick();
			Activity page = open((Class<? extends Activity>) PAGES[i], tabIntent(main, i));
			// The tab page consumes the back key and sets mun to "1".
			assertTrue(page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals("1", prefs.getString("mun", ""));
			// After 500 ms on the looper, the main screen has seen the flag, switched to tab1,
			// checked its radio and reset mun to "0".
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals("tab1", main.getTabHost().getCurrentTabTag());
			assertTrue(((RadioButton) main.findViewById(R.id.radio_1)).isChecked());
			assertEquals("0", prefs.getString("mun", ""));
		}
		// First back on the main screen only warns with a toast.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次，退出应用", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Once destroyed, the main screen must not reset a newly set flag during the next 500 ms.
		controller.destroy();
		prefs.saveMun("1");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("a closed main screen checks no more", "1", prefs.getString("mun", ""));
	}

	@Test
	public void homeShowsIncomeAndAdsAndOpensItsEntries() {
		logIn();
		HomePageMainAty home = open(HomePageMainAty.class, tabIntent(open(MainAty.class), 0));
		TextView week = (TextView) home.findViewById(R.id.tv_home_weekincome);
		// The income figures arrive from the server on a worker; wait until the view is filled.
		waitFor(() -> week.length() > 0);
		// Amounts are shown with two decimals after a currency sign.
		assertEquals("\uffe5135.00", week.getText().toString());
		assertEquals("\uffe51934.00", text(home, R.id.tv_home_totalincome));

		ViewPager ads = (ViewPager) home.findViewById(R.id.vp_home_viewpager);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.home_viewGroup);
		// Three ads, each with one indicator dot.
		assertEquals(3, ads.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Choosing page 1 gives only dot 1 the on drawable, and the rest the off one.
		ads.setCurrentItem(1);
		for (int i = 0; i < 3; i++)
			assertEquals(i == 1 ? R.drawable.ad_gallery_on : R.drawable.ad_gallery_off, bg(dots.getChildAt(i)));
		// Lets pending main-looper work finish before the ad view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// Each ad view is tagged with its URL, and a click opens that URL in
		// AdvertisingDisplayAty.
		ads.findViewWithTag(site() + "page/ad_3").performClick();
		Intent shown = nextStarted();
		assertEquals(AdvertisingDisplayAty.class.getName(), shown.getComponent().getClassName());
		assertEquals(site() + "page/ad_3", shown.getStringExtra("url"));

		int[] entries = { R.id.tv_home_suppliers, R.id.tv_home_purchase, R.id.tv_home_order, R.id.tv_home_income,
				R.id.tv_home_count, R.id.tv_home_partner };
		Class<?>[] opened = { SuppliersAty.class, PurchaseAty.class, OrderAty.class, IncomeAty.class, CountAty.class,
				PartnerAty.class };
		// Drops intents from earlier steps so each entry's click is read alone.
		while (nextStarted() != null)
			;
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			Intent next = nextStarted();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
			// The purchase entry passes mak "1", whereas the purchase tab passes "2".
			if (i == 1)
				assertEquals("1", next.getStringExtra("mak"));
		}
	}

	@Test
	public void updatePromptOnlyWhenTheServerVersionIsNewerAndOncePerRun() throws Exception {
		logIn();
		// The field is private and static, so reflection is used to reset it between runs.
		java.lang.reflect.Field asked = HomePageMainAty.class.getDeclaredField("isUpdateAsked");
		asked.setAccessible(true);
		asked.set(null, false); // a new run: the flag is process-wide
		// With the installed version equal to the server's, no prompt appears.
		GlobalInfo.localVersion = 2; // installed version equal to the server's
		HomePageMainAty home = open(HomePageMainAty.class);
		waitFor(() -> ((TextView) home.findViewById(R.id.tv_home_weekincome)).length() > 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A lower installed version makes the server's version newer, so the prompt is shown.
		GlobalInfo.localVersion = 1;
		open(HomePageMainAty.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("发现新版本", prompt.getTitle().toString());
		assertTrue(prompt.getMessage().toString().contains("新增数据统计图表"));
		while (nextStarted() != null)
			;
		// The positive button starts SystemUpdateAty once the looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SystemUpdateAty.class.getName(), nextStarted().getComponent().getClassName());

		// A second home page in the same run shows no new dialog, so the latest dialog stays the
		// same object.
		android.app.AlertDialog prompted = ShadowAlertDialog.getLatestAlertDialog();
		HomePageMainAty again = open(HomePageMainAty.class);
		waitFor(() -> ((TextView) again.findViewById(R.id.tv_home_weekincome)).length() > 0);
		assertTrue(prompted == ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void scannedLinkOpensInTheWebPageWithTheLoginCookies() {
		LoginAty login = open(LoginAty.class);
		((EditText) login.findViewById(R.id.ed_login_mobile)).setText(MOBILE);
		((EditText) login.findViewById(R.id.ed_login_password)).setText(PASSWORD);
		login.findViewById(R.id.bt_login).performClick();
		// Logs in through the form and polls until the agent_id is saved.
		waitFor(() -> AGENT.equals(SharedPreferencesUtil.getInstance(login).getString("agent_id", "")));

		HomePageMainAty home = open(HomePageMainAty.class);
		home.findViewById(R.id.tv_home_scan).performClick();
		// Scanning starts the scanner app's SCAN action for a result.
		Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		String url = site() + "page/item_1";
		while (nextStarted() != null)
			;
		// A cancelled scan opens nothing.
		shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());
		// A successful scan passes its text in SCAN_RESULT, which opens CaptureWebViewAty with
		// that url.
		shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
		Intent page = nextStarted();
		assertEquals(CaptureWebViewAty.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));

		CaptureWebViewAty web = open(CaptureWebViewAty.class, page);
		// The page loads exactly the scanned url.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_captureWebView)).getLastLoadedUrl());
		String cookies = CookieManager.getInstance().getCookie(url);
		// The web view's cookie store holds the session and the login cookies for the url's site.
		assertTrue(cookies, cookies.contains("PHPSESSID=") && cookies.contains("user_auth=1") && cookies.contains("shop_id=1001"));
		network(false); // offline the page says so and leaves the screen free
		open(CaptureWebViewAty.class, page);
		// No dialog is left showing over the screen.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network(true);
	}

	@Test
	public void scanWithoutAScannerAppSaysSo() {
		logIn();
		HomePageMainAty home = open(HomePageMainAty.class);
		// With activity checking on, Robolectric refuses intents that no installed activity
		// resolves, so the scanner intent fails and the page shows its toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.findViewById(R.id.tv_home_scan).performClick();
		assertEquals("请先安装扫码软件！", ShadowToast.getTextOfLatestToast());
	}

	private static Intent tabIntent(MainAty main, int i) {
		// Tab tags count from 1: i = 0 gives "tab1".
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag("tab" + (i + 1));
		return shadowOf(spec).getContentAsIntent();
	}
}
