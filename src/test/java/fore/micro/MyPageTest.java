/*
 * Covers the My page and personal settings against the test server: profile figures, the about
 * page's dial action, the update check and the download through UpdateService, cache size and
 * clearing, avatar upload from album or camera, shop-name and bank-account edits, and logging out.
 * Each test logs in first, opens the next screen with the intent taken by the local started
 * helper, which asserts its class, and polls with waitFor for worker results read back from server
 * records. The version tests set the installed versionCode through the package-manager shadow and
 * then call initGlobal on the application.
 */
package fore.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fore.micr.R;
import fore.micro.activity.Appcontents;
import fore.micro.activity.MainAty;
import fore.micro.activity.my.AboutUsAty;
import fore.micro.activity.my.MyMainAty;
import fore.micro.activity.my.SystemUpdateAty;
import fore.micro.activity.my.personalsettings.ModifyShopnameAty;
import fore.micro.activity.my.personalsettings.PersonalSettingsAty;
import fore.micro.activity.my.personalsettings.ReflectAccountAty;
import fore.micro.service.UpdateService;
import fore.micro.util.SharedPreferencesUtil;

/** My page (with the update download) and personal settings. */
public class MyPageTest extends AppTest {
	/**
	 * The Robolectric application, used for preferences, files, services and the package manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void myPageShowsProfileAboutAndDownloadsTheNewVersion() throws Exception {
		logIn();
		MyMainAty my = open(MyMainAty.class);
		// Profile data comes from the server on a worker; wait until the name is filled.
		waitFor(() -> text(my, R.id.iv_user_name).length() > 0);
		assertEquals("小王微店", text(my, R.id.iv_user_name));
		assertEquals(MOBILE, text(my, R.id.iv_user_phone));
		assertEquals("\uffe51934.00", text(my, R.id.iv_user_income));
		assertEquals("13", text(my, R.id.iv_user_partner));
		// The installed version is below the server's, so the new-version badge shows.
		assertEquals(View.VISIBLE, my.findViewById(R.id.iv_user_newupdata).getVisibility());

		my.findViewById(R.id.rl_about).performClick();
		open(AboutUsAty.class, started(AboutUsAty.class)).findViewById(R.id.about_call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The about page dials with a tel URI; the number itself is not checked.
		assertEquals("tel", dial.getData().getScheme());

		my.findViewById(R.id.rl_update).performClick();
		SystemUpdateAty update = open(SystemUpdateAty.class, started(SystemUpdateAty.class));
		waitFor(() -> text(update, R.id.sys_rl3).length() > 0);
		assertEquals("1.1", text(update, R.id.sys_rl3));
		assertTrue(text(update, R.id.tv_sys_cotent).contains("新增数据统计图表"));
		update.findViewById(R.id.bt_systemupdate_update).performClick();
		// The update button toasts and starts UpdateService.
		assertEquals("后台下载中...!", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());

		// Robolectric only records started services, so the service is built and run here by hand.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 0);
		// After the download, the service starts the package installer view for the APK type.
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		byte[] apk = Files.readAllBytes(UpdateService.getApkFile(app).toPath());
		// The downloaded file begins with "PK", the ZIP header that APK files carry.
		assertTrue(apk.length > 4 && apk[0] == 'P' && apk[1] == 'K');
	}

	@Test
	public void noUpdateWhenTheInstalledVersionIsCurrentAndTheOldDownloadIsDropped() throws Exception {
		logIn();
		// Installed version 2 matches the server's, and initGlobal is called after the change.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		((Appcontents) app).initGlobal();
		MyMainAty my = open(MyMainAty.class);
		waitFor(() -> text(my, R.id.iv_user_name).length() > 0);
		assertEquals(View.GONE, my.findViewById(R.id.iv_user_newupdata).getVisibility());
		my.findViewById(R.id.rl_update).performClick();
		// The exact toast, including its trailing space.
		assertEquals("已经是最新啦！ ", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		File old = UpdateService.getApkFile(app);
		// A stale 3-byte APK left from an earlier download.
		Files.write(old.toPath(), new byte[] { 1, 2, 3 });
		SystemUpdateAty update = open(SystemUpdateAty.class);
		waitFor(() -> text(update, R.id.sys_rl3).length() > 0);
		update.findViewById(R.id.bt_systemupdate_update).performClick();
		// With the version current, the update button starts no service and deletes the stale
		// file.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(old.exists());
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws Exception {
		logIn();
		// A 3 MiB file in the app's external pictures folder counts toward the cache.
		File cached = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cached.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			out.write(new byte[3 * 1024 * 1024]);
		}
		MyMainAty my = open(MyMainAty.class);
		String shown = text(my, R.id.tv_clean);
		// The size ends in "MB" and is at least 3.0, e.g. "3.0MB" parses to 3.0; other cached
		// files may add to it.
		assertTrue(shown, shown.endsWith("MB") && Double.parseDouble(shown.replace("MB", "")) >= 3.0);
		my.findViewById(R.id.rl_clean).performClick();
		// Clearing deletes the file and resets the label to "0B".
		assertEquals("0B", text(my, R.id.tv_clean));
		assertEquals("已经清除啦！", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
	}

	@Test
	public void settingsChangeAvatarShopNameAndAccountThenLogOut() throws Exception {
		logIn();
		MainAty main = open(MainAty.class);
		PersonalSettingsAty me = open(PersonalSettingsAty.class);
		// Settings load the shop name and phone from the server on a worker.
		waitFor(() -> text(me, R.id.tv_personal_shopname).length() > 0);
		assertEquals("小王微店", text(me, R.id.tv_personal_shopname));
		assertEquals(MOBILE, text(me, R.id.tv_personal_phone));

		Intent pick = chooseAvatar(me, R.id.text_album);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		String head = server.agent(MOBILE).optString("headimgurl");
		File photo = jpeg(File.createTempFile("album", ".jpg"));
		// The album answers with the photo's file URI, and the upload is detected by the server's
		// headimgurl changing.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		waitFor(() -> !head.equals(server.agent(MOBILE).optString("headimgurl")));

		me.findViewById(R.id.rl_personal_shopname).performClick();
		ModifyShopnameAty name = open(ModifyShopnameAty.class, started(ModifyShopnameAty.class));
		((EditText) name.findViewById(R.id.et_modifyshopname_shopname)).setText(" 阿明小店 ");
		name.findViewById(R.id.bt_modifyshopname_save).performClick();
		waitFor(name::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("阿明小店", server.agent(MOBILE).optString("agent_name"));

		me.findViewById(R.id.bt_personalsettings_reflect).performClick();
		ReflectAccountAty account = open(ReflectAccountAty.class, started(ReflectAccountAty.class));
		fillAccount(account, "招商银行", "6225880011112222", "王明");
		account.findViewById(R.id.bt_reflect_save).performClick();
		waitFor(account::isFinishing);
		// The account is stored on the server under the agent id.
		JSONObject stored = server.account(AGENT);
		assertEquals("招商银行", stored.optString("open_bank"));
		assertEquals("6225880011112222", stored.optString("bank_account"));
		assertEquals("王明", stored.optString("bank_username"));

		me.findViewById(R.id.bt_personalsettings_exit).performClick();
		// The confirm button lives in the dialog's custom layout.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		// Logging out leaves agent_id as an empty string rather than removing it.
		assertEquals("", SharedPreferencesUtil.getInstance(app).getString("agent_id", null));
		assertEquals("安全退出账号！", ShadowToast.getTextOfLatestToast());
		// Logging out finishes both the settings screen and the main screen.
		assertTrue(me.isFinishing() && main.isFinishing());
	}

	@Test
	public void avatarFromTheCameraIsUploadedToo() throws Exception {
		logIn();
		PersonalSettingsAty me = open(PersonalSettingsAty.class);
		Intent shot = chooseAvatar(me, R.id.text_pictures);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// No camera runs, so the test writes the picture itself where EXTRA_OUTPUT points; the
		// result then carries no data.
		File photo = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		jpeg(photo);
		String head = server.agent(MOBILE).optString("headimgurl");
		shadowOf(me).receiveResult(shot, Activity.RESULT_OK, null);
		waitFor(() -> !head.equals(server.agent(MOBILE).optString("headimgurl")));
		waitForNoThreadIn(PersonalSettingsAty.class); // the upload's worker ends
	}

	@Test
	public void accountNeedsAllThreeFieldsAndLogOutCanBeCancelled() {
		logIn();
		ReflectAccountAty account = open(ReflectAccountAty.class);
		// Each row fails on one field, and whitespace-only counts as empty, e.g. " " as the card
		// number gives the card toast.
		String[][] inputs = { { "", "", "" }, { "招商银行", " ", "王明" }, { "招商银行", "6225880011112222", "  " } };
		String[] toasts = { "请输入开户行！", "请输入银行卡号！", "请输入银行账号！" };
		for (int i = 0; i < inputs.length; i++) {
			fillAccount(account, inputs[i]);
			account.findViewById(R.id.bt_reflect_save).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(account.isFinishing());

		PersonalSettingsAty me = open(PersonalSettingsAty.class);
		me.findViewById(R.id.bt_personalsettings_exit).performClick();
		Dialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling closes the dialog, keeps the screen open and keeps the stored agent_id.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing() || me.isFinishing());
		assertEquals(AGENT, SharedPreferencesUtil.getInstance(app).getString("agent_id", ""));
		// None of the refused inputs reached the server.
		assertNull(server.account(AGENT));
	}

	/** Avatar row → chooser dialog → camera or album: the intent started for the picture. */
	private static Intent chooseAvatar(PersonalSettingsAty me, int choice) {
		// The avatar row opens a chooser dialog whose camera or album entry is clicked.
		me.findViewById(R.id.rl_personalsettings).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		return shadowOf(me).getNextStartedActivityForResult().intent;
	}

	private static File jpeg(File file) throws IOException {
		// A small 16 by 12 RGB image, written as a real JPEG so the upload has a decodable
		// picture.
		ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * Unlike the skipping helper in the login tests, this takes the very next intent and fails if
	 * it is for another class.
	 */
	private static Intent started(Class<?> cls) {
		Intent next = nextStarted();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}
}
