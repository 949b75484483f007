package fore.micro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fore.micro.util.SharedPreferencesUtil;
import shop.ShopServer;

/**
 * Base of the app's tests: one shop server replacement per test JVM (started before ApiConfig loads), its
 * data reset before each test, and helpers to wait for the app's background requests.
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
}
