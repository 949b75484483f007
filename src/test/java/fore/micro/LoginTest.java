/*
 * Exercises registering, logging in and resetting the password through the login screens, against
 * the test server held in server; it reads the codes the server recorded per phone with lastSms
 * and the accounts with agent. The flows click a button and then poll with waitFor, because the
 * screens do their network work and some field checks off the main thread and report by toasting
 * or finishing. The helpers at the end chain together: fromLogin clicks a view on a fresh LoginAty
 * and picks the intent with started, which skips other intents, while logInAs fills the form,
 * waits for the finish and returns the stored agent_id.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.MainAty;
import fore.micro.activity.login.ForgetPasswordAty;
import fore.micro.activity.login.LoginAty;
import fore.micro.activity.login.RegisterAty;
import fore.micro.util.SharedPreferencesUtil;

/** Register, log in and reset the password through the login screens, and their input checks. */
public class LoginTest extends AppTest {
	/**
	 * A phone with no account when a test starts; the reset test expects the server to call it
	 * unknown.
	 */
	private static final String NEW = "13900139000";

	@Test
	public void registerSendsACodeMakesTheAccountAndItLogsIn() {
		RegisterAty aty = open(RegisterAty.class, fromLogin(R.id.tv_login_userreg, RegisterAty.class));
		type(aty, R.id.ed_register_mobile, NEW);
		aty.findViewById(R.id.bt_register_code).performClick();
		// The code is requested on a worker, so poll until the server has recorded one for this
		// phone.
		waitFor(() -> server.lastSms(NEW) != null);
		String code = server.lastSms(NEW);
		type(aty, R.id.ed_register_code, code);
		type(aty, R.id.ed_register_password, "654321");
		aty.findViewById(R.id.bt_register_submit).performClick();
		waitFor(aty::isFinishing);
		// Expected toast after a successful registration, compared as a whole string.
		assertEquals("\u6ce8\u518c\u6210\u529f\uff01\u8bf7\u767b\u5f55\uff01", ShadowToast.getTextOfLatestToast());
		assertNotNull(started(LoginAty.class));
		// The new account logs in with the password it was given and stores the agent_id the
		// server assigned to it.
		assertEquals(server.agent(NEW).optString("agent_id"), logInAs(NEW, "654321"));
	}

	@Test
	public void loginStoresTheAgentAndOpensMain() {
		assertEquals(AGENT, logInAs(MOBILE, PASSWORD));
		// a later reply that sets fewer than the four login cookies keeps the saved ones
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		// cookie_a1 holds the session cookie saved by the login above.
		String session = prefs.getString("cookie_a1", "");
		assertTrue(session, session.startsWith("PHPSESSID="));
		// A client whose store holds only one PHPSESSID cookie, with value "other", stands for a
		// later reply carrying fewer than four login cookies.
		DefaultHttpClient client = new DefaultHttpClient();
		client.getCookieStore().addCookie(new BasicClientCookie("PHPSESSID", "other"));
		Appcontents.saveCookie(client, null);
		// The saved session must still be the login one, not "other".
		assertEquals(session, prefs.getString("cookie_a1", ""));
	}

	@Test
	public void resetPasswordByCodeThenTheNewOneLogsIn() {
		// The forgot-password link on the login screen opens this screen.
		ForgetPasswordAty aty = open(ForgetPasswordAty.class, fromLogin(R.id.tv_login_forgetpassword, ForgetPasswordAty.class));
		type(aty, R.id.ed_forget_mobile, MOBILE);
		aty.findViewById(R.id.bt_forget_code).performClick();
		waitFor(() -> server.lastSms(MOBILE) != null);
		type(aty, R.id.ed_forget_code, server.lastSms(MOBILE));
		type(aty, R.id.ed_forget_password, "abc1234");
		aty.findViewById(R.id.bt_forget_submit).performClick();
		waitFor(aty::isFinishing);
		assertEquals("修改密码成功！请登录！", ShadowToast.getTextOfLatestToast());
		assertNotNull(started(LoginAty.class));
		assertEquals(AGENT, logInAs(MOBILE, "abc1234"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		LoginAty aty = open(LoginAty.class);
		// Both fields are empty, so the phone prompt comes first; the check runs on a worker, so
		// its toast is awaited rather than read at once.
		aty.findViewById(R.id.bt_login).performClick();
		waitForToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7\uff01");
		type(aty, R.id.ed_login_mobile, MOBILE);
		aty.findViewById(R.id.bt_login).performClick();
		waitForToast("\u8bf7\u8f93\u5165\u5bc6\u7801\uff01");
		waitForNoThreadIn(LoginAty.class); // the field check's worker ends after its toast
		// Both fields are now filled, so the request reaches the server.
		type(aty, R.id.ed_login_password, "wrong1");
		aty.findViewById(R.id.bt_login).performClick();
		// The server's refusal text is shown as the toast, the screen stays open and no agent_id
		// is stored.
		waitForToast("手机号或密码错误");
		assertFalse(aty.isFinishing());
		assertNull(SharedPreferencesUtil.getInstance(aty).getString("agent_id", null));
	}

	@Test
	public void registerChecksPhoneCodeAndPassword() {
		RegisterAty aty = open(RegisterAty.class);
		// Each row pairs the typed phone with the expected toast: empty, five digits, and the
		// seeded phone that already has an account. The last toast ends in a space, which the
		// exact comparison requires.
		String[][] codeCases = { { "", "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a\uff01" },
				{ "12345", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801!" },
				{ MOBILE, "\u8d26\u53f7\u5df2\u5b58\u5728\uff01 " } };
		for (String[] c : codeCases) {
			type(aty, R.id.ed_register_mobile, c[0]);
			// Cleared so that a toast from an earlier case cannot satisfy this case's wait.
			ShadowToast.reset();
			aty.findViewById(R.id.bt_register_code).performClick();
			// The identity comparison matches only the row built from the MOBILE constant itself,
			// i.e. the third case.
			if (c[0] == MOBILE) // the existence check runs off the main thread, which shows its answer later
				assertNull(ShadowToast.getTextOfLatestToast());
			waitForToast(c[1]);
		}
		// No case got as far as sending a code, so the seeded phone has none recorded.
		assertNull(server.lastSms(MOBILE));

		type(aty, R.id.ed_register_mobile, NEW);
		type(aty, R.id.ed_register_password, "654321");
		// With no code typed, submit refuses at once on the main thread, so the toast is read
		// without waiting.
		aty.findViewById(R.id.bt_register_submit).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u83b7\u53d6\u7684\u77ed\u4fe1\u9a8c\u8bc1\u7801\uff01", ShadowToast.getTextOfLatestToast());

		aty.findViewById(R.id.bt_register_code).performClick();
		waitFor(() -> server.lastSms(NEW) != null);
		type(aty, R.id.ed_register_code, server.lastSms(NEW));
		// Correct code, but a five-character password is refused by the length check.
		type(aty, R.id.ed_register_password, "12345");
		aty.findViewById(R.id.bt_register_submit).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u516d\u4f4d\u4ee5\u4e0a\u7684\u5bc6\u7801\uff01", ShadowToast.getTextOfLatestToast());

		// A valid password but a wrong code is refused.
		type(aty, R.id.ed_register_code, "000000"); // the code is six digits from 100000
		type(aty, R.id.ed_register_password, "654321");
		aty.findViewById(R.id.bt_register_submit).performClick();
		assertEquals("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e\uff01", ShadowToast.getTextOfLatestToast());

		type(aty, R.id.ed_register_code, server.lastSms(NEW)); // the right code, but for another phone
		type(aty, R.id.ed_register_mobile, "13700137000");
		// The expected toast matches the previous case, so it is cleared to prove this click shows
		// it again.
		ShadowToast.reset();
		aty.findViewById(R.id.bt_register_submit).performClick();
		assertEquals("\u9a8c\u8bc1\u7801\u4e0d\u6b63\u786e\uff01", ShadowToast.getTextOfLatestToast());
		// Runs pending main-looper tasks so that any delayed finish would already have happened.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(aty.isFinishing());
		// Neither phone got an account from the refused submits.
		assertNull(server.agent(NEW));
		assertNull(server.agent("13700137000"));
	}

	@Test
	public void resetRefusesAnUnknownPhoneAndACodeSentToAnother() {
		ForgetPasswordAty aty = open(ForgetPasswordAty.class);
		type(aty, R.id.ed_forget_mobile, NEW);
		aty.findViewById(R.id.bt_forget_code).performClick();
		assertNull("the existence check runs off the main thread", ShadowToast.getTextOfLatestToast());
		waitForToast("账号不存在！");
		// An unknown phone gets no code.
		assertNull(server.lastSms(NEW));

		// a code sent to the seed phone does not reset another phone's password
		type(aty, R.id.ed_forget_mobile, MOBILE);
		aty.findViewById(R.id.bt_forget_code).performClick();
		waitFor(() -> server.lastSms(MOBILE) != null);
		type(aty, R.id.ed_forget_code, server.lastSms(MOBILE));
		// The phone is switched after the code for MOBILE was sent, so the code no longer matches
		// this phone.
		type(aty, R.id.ed_forget_mobile, "13700137000");
		type(aty, R.id.ed_forget_password, "abc1234");
		aty.findViewById(R.id.bt_forget_submit).performClick();
		// The mismatch is caught synchronously, so the toast is read straight away.
		assertEquals("验证码不正确！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(aty.isFinishing());
	}

	/** Logs in through LoginAty; returns the stored agent_id once it opened MainAty. */
	private static String logInAs(String mobile, String password) {
		LoginAty aty = open(LoginAty.class);
		type(aty, R.id.ed_login_mobile, mobile);
		type(aty, R.id.ed_login_password, password);
		aty.findViewById(R.id.bt_login).performClick();
		// The login request runs off the main thread; poll until the screen finishes.
		waitFor(aty::isFinishing);
		// started drops intents until it finds MainAty, which must have been started.
		assertNotNull(started(MainAty.class));
		// Read from the preferences the login saved into.
		return SharedPreferencesUtil.getInstance(aty).getString("agent_id", null);
	}

	/** Clicks a view of the login screen and returns the intent it started for cls. */
	private static Intent fromLogin(int view, Class<?> cls) {
		// Each call opens a fresh LoginAty, so earlier screens' state does not matter.
		open(LoginAty.class).findViewById(view).performClick();
		Intent intent = started(cls);
		assertNotNull(cls.getSimpleName(), intent);
		return intent;
	}

	/** The next started intent for cls, skipping others, or null. */
	private static Intent started(Class<?> cls) {
		// Consumes intents until one matches; skipped intents are gone for later nextStarted
		// calls.
		for (Intent i; (i = nextStarted()) != null;)
			if (cls.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	private static void type(Activity aty, int id, String text) {
		((EditText) aty.findViewById(id)).setText(text);
	}

	/** LoginAty checks its fields on a worker thread and toasts from there. */
	private static void waitForToast(String text) {
		// Only the latest toast counts, so an earlier toast with the same text still matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
