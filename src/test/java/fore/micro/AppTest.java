package fore.micro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.my.personalsettings.ReflectAccountAty;
import fore.micro.net.HttpConnectionUtils;
import fore.micro.util.SharedPreferencesUtil;
import shop.ShopServer;

/**
 * Base of the app's tests: one shop server replacement per test JVM (started before ApiConfig loads), its
 * data reset before each test, and helpers to wait for the app's background requests and read its lists and views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final ShopServer server;
	/** The seed agent. */
	protected static final String MOBILE = "13800138000", PASSWORD = "123456", AGENT = "1";

	static {
		try {
			server = ShopServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("shop.api.url", server.url());
	}

	@Before
	public void resetServer() throws Exception {
		server.reset();
		Appcontents.exit_id = 0; // the app's statics outlive a test
	}

	/** Stores the seed agent as logged in, as LoginAty does. */
	protected static void logIn() {
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveLoginUserid(AGENT);
	}

	/** Runs the main looper until the condition holds: the app's requests answer on their own threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Takes the device's network away (false) or gives it back (true), as NetWorkUtils sees it. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The pool a list screen runs its loads on. */
	protected static ThreadPoolExecutor pool(Object screen) throws Exception {
		Field f = screen.getClass().getDeclaredField("executorService");
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(screen);
	}

	/** Waits until the screen's load pool has run its first task: the first load, which sends nothing offline. */
	protected static void waitForFirstLoad(Object screen) throws Exception {
		ThreadPoolExecutor pool = pool(screen);
		waitFor(() -> pool.getCompletedTaskCount() > 0);
	}

	/** Waits until every request the app sent has been answered and its answer handled. */
	protected static void waitForAnswers() {
		waitForNoThreadIn(HttpConnectionUtils.class);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until no thread runs code of cls or its inner classes: a worker that never ends fails here. */
	protected static void waitForNoThreadIn(Class<?> cls) {
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(cls.getName())));
	}

	protected static <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The next activity the app started, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity the app starts, waiting for it. */
	protected static Intent started() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** A pull gesture's end on a PullToRefreshListView's list: the library shows the refreshing state, then calls the screen's listener. */
	@SuppressWarnings("unchecked")
	protected static void pull(ListView lv, boolean up) throws Exception {
		PullToRefreshListView v = (PullToRefreshListView) lv.getParent().getParent(); // the library wraps its list in a frame
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(v);
		v.setRefreshing(false);
		if (up)
			l.onPullUpToRefresh(v);
		else
			l.onPullDownToRefresh(v);
	}

	/** The list inside the activity's PullToRefreshListView id. */
	protected static ListView list(Activity aty, int id) {
		return ((PullToRefreshListView) aty.findViewById(id)).getRefreshableView();
	}

	/** The list's own adapter, without the header and footer wrapper. */
	protected static BaseAdapter adapter(ListView lv) {
		ListAdapter a = lv.getAdapter();
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** The list's rows, -1 before it has an adapter. */
	protected static int count(ListView lv) {
		return adapter(lv) == null ? -1 : adapter(lv).getCount();
	}

	/** A new view of row i. */
	protected static View row(ListView lv, int i) {
		return adapter(lv).getView(i, null, lv);
	}

	/** The goods name in row i of a found-style list. */
	protected static String title(ListView lv, int i) {
		return text(row(lv, i), R.id.tv_found_name);
	}

	/** The text of view id in each row, joined by spaces. */
	protected static String texts(ListView lv, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < count(lv); i++)
			s.append(i > 0 ? " " : "").append(text(row(lv, i), id));
		return s.toString();
	}

	/** A TextView's text. */
	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The text of the TextView id under v. */
	protected static String text(View v, int id) {
		return text(v.findViewById(id));
	}

	/** The text of the activity's TextView id. */
	protected static String text(Activity aty, int id) {
		return text(aty.findViewById(id));
	}

	/** The popup shown last. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The drawable resource a view's background was made from. */
	protected static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The shop server's base address (the API lives under Api/Api/). */
	protected static String site() {
		return server.url().replace("Api/Api/", "");
	}

	/** Types bank, card number and holder into the account form. */
	protected static void fillAccount(ReflectAccountAty account, String... values) {
		int[] ids = { R.id.et_reflect_openanaccount, R.id.et_reflect_carnum, R.id.et_reflect_preson };
		for (int i = 0; i < ids.length; i++)
			((EditText) account.findViewById(ids[i])).setText(values[i]);
	}
}
