/*
 * Drives the launch flow. On a fresh install, opening LoginAty starts GuidePageAty, and the start
 * button on the guide's last page finishes the guide and stores the first-boot flag "1"; after
 * that, LoginAty starts SplashAty instead. The splash test advances the main looper by three
 * seconds and expects the splash to finish either way, but to start MainAty only after logIn has
 * stored an agent. Started intents are read in order through nextStarted, so each assertion
 * consumes the intent it checks.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;

import fore.micr.R;
import fore.micro.activity.MainAty;
import fore.micro.activity.SplashAty;
import fore.micro.activity.guidepage.GuidePageAty;
import fore.micro.activity.login.LoginAty;
import fore.micro.util.MySharedPreferences;

/** The launcher opens the guide on the first start, the splash later, and the splash opens the main screen. */
public class LaunchTest extends AppTest {

	@Test
	public void firstStartShowsGuideWhoseLastPageStoresTheFlag() {
		open(LoginAty.class);
		Intent guide = nextStarted();
		assertEquals(GuidePageAty.class.getName(), guide.getComponent().getClassName());
		GuidePageAty aty = open(GuidePageAty.class, guide);
		ViewPager pager = (ViewPager) aty.findViewById(R.id.vp_guidepage);
		// Jumps to the adapter's last item, e.g. count 3 gives item 2, whose page carries the
		// start button.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		// The pager holds several pages as children, and child order need not follow item order,
		// so every child's button is checked and only the visible one is clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.bt_guidepage_start);
			if (start.getVisibility() == View.VISIBLE)
				start.performClick();
		}
		assertTrue(aty.isFinishing());
		assertEquals("1", new MySharedPreferences(aty).getSharedPreferencesContentFirstBoot());

		// Second launch with the flag now stored.
		open(LoginAty.class);
		assertEquals(SplashAty.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void splashOpensMainOnlyWithAStoredAgent() {
		SplashAty splash = open(SplashAty.class);
		// Advances the paused main looper's clock by three seconds so the splash's delayed work
		// runs.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Without a stored agent the splash starts nothing, yet it still finishes.
		assertNull(nextStarted());
		assertTrue(splash.isFinishing());

		logIn();
		splash = open(SplashAty.class);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainAty.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
