/*
 * Checks the jobs reached from the my tab after logging in as test001: settings and log out, the
 * about and update screens, notices, help and top-up pages served by the backend, and mailing the
 * log. Setup launches the app, waits for the version check flag, logs in and opens the my tab, so
 * each test starts there. Tests that change backend values do so through driver.backend and undo
 * them in finally. page() fetches the URL a web view last loaded straight from the backend, so its
 * HTML can be inspected.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.model.NoticeInfo;
import com.midario.zztong.hp.util.UploadStateManager;

import start.AppDriver;
import start.Flows;

/** The merchant's app jobs from the "my" tab: settings and log out, about and update, notices, help pages. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private AppDriver driver;

	@Before
	public void start() throws Exception {
		driver = new AppDriver();
		driver.launch();
		driver.next(5);
		// Not asserted: login goes on after the timeout even if the flag never turns true.
		driver.waitFor(() -> Boolean.TRUE.equals(ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false)), 5);
		Flows.login(driver, "test001", "abc12345");
		Flows.tab(driver, ViewIds2.tab_main_my);
	}

	private void settings() throws Exception {
		// Settings is found by its label text rather than by an id.
		Flows.clickText(driver, "服务设置");
		assertEquals(SettingActivity.class, driver.next(5).getClass());
	}

	@Test
	public void settingsThenLogOut() throws Exception {
		settings();
		Flows.click(driver, ViewIds2.bt_setting_exit);
		assertEquals(LoginActivity.class, driver.next(5).getClass());
		// Logging out clears the terminal number kept by UploadStateManager.
		assertEquals(null, UploadStateManager.getTerminalNo());
	}

	@Test
	public void aboutShowsTheVersionInstruction() throws Exception {
		settings();
		Flows.click(driver, ViewIds2.setting_version_upgrade);
		assertEquals(HpAboutActivity.class, driver.next(5).getClass());
		assertTrue(driver.waitFor(() -> driver.screen().contains(driver.current.getString(StringResourceIds.current_version_new)), 5));
		Flows.click(driver, ViewIds2.ll_Version_instruction);
		assertEquals(VersionInstruction.class, driver.next(5).getClass());
		assertTrue(driver.waitFor(() -> driver.screen().contains("首个版本\n收款"), 5));
	}

	@Test
	public void updateDownloadsTheRelease() throws Exception {
		// The backend is told that a 1.0.1 release exists at a URL under its own base URL, so the
		// download goes to the same local server.
		String url = driver.backend.baseUrl() + "apk/zzt-1.0.1.apk";
		driver.backend.set("version.latest", "1.0.1");
		driver.backend.set("version.url", url);
		// The description contains &, and the dialog text is expected with a line break in its
		// place.
		driver.backend.set("version.description", "新版本&修正问题");
		try {
			settings();
			Flows.click(driver, ViewIds2.setting_version_upgrade);
			assertEquals(HpAboutActivity.class, driver.next(5).getClass());
			assertTrue(driver.waitFor(() -> {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("新版本\n修正问题");
			}, 5));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals(DownloadApkActivity.class, driver.next(5).getClass());
			WebView web = (WebView) driver.current.findViewById(ViewIds2.download_webview);
			// The download screen loads the release URL in its web view.
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			// External storage must read as mounted before the download link is followed.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// The link is followed through the page's own WebViewClient, as a tap on it would be.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
			// Waits up to 10 for the install intent; peek leaves it queued for
			// getNextStartedActivity below.
			assertTrue(driver.waitFor(() -> shadowOf(driver.app()).peekNextStartedActivity() != null, 10));
			Intent install = shadowOf(driver.app()).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The downloaded file is opened as a ZIP and must hold a version.txt that names 1.0.1.
			try (ZipFile apk = new ZipFile(install.getData().getPath())) {
				assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes(), "UTF-8").contains("1.0.1"));
			}
		} finally {
			// Always reset, so the 1.0.1 release is offered only inside this test.
			driver.backend.set("version.latest", "");
		}
	}

	@Test
	public void noticesAreFetchedListedReadAndDeleted() throws Exception {
		NotificationManager notices = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The app must have posted at least one system notification before the list is opened.
		assertTrue(driver.waitFor(() -> shadowOf(notices).size() > 0, 5));
		// Item 7 of the my grid opens the notice list.
		Flows.item(driver, ViewIds2.myGridView, 7);
		NoticeActivity list = (NoticeActivity) driver.next(5);
		int before = list.adapter.getCount();
		// The backend records test001's audit as passed, which must add exactly one notice after a
		// refresh.
		driver.backend.audit("test001", true, "");
		Flows.clickText(driver, "刷新");
		assertTrue(driver.waitFor(() -> list.adapter.getCount() == before + 1, 5));
		// The new notice heads the list and starts out unread.
		assertEquals("资质审核通过", ((NoticeInfo) list.adapter.getItem(0)).getTitle());
		assertTrue(!((NoticeInfo) list.adapter.getItem(0)).isRead());

		Flows.item(driver, ViewIds2.notice_listview, 0);
		assertEquals(NoticeDetailsActivity.class, driver.next(5).getClass());
		assertTrue(driver.screen().contains("您的商户资料已审核通过。"));
		// Opening the detail screen marks the notice read in what noticeManager loads.
		assertTrue(list.noticeManager.loadNotices().get(0).isRead());

		// The detail screen is still current, so driver.current is pointed back at the list by
		// hand.
		driver.current = list;
		ListView view = (ListView) list.findViewById(ViewIds2.notice_listview);
		// The long-press listener is called directly for row 0; the confirm dialog's positive
		// button then deletes that notice.
		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(driver.waitFor(() -> list.adapter.getCount() == before, 5));
		Flows.clickText(driver, "刷新");
		// A predicate that is never true makes waitFor wait out its full 2, giving the refresh
		// time to finish.
		driver.waitFor(() -> false, 2);
		// The deleted notice must not come back from the backend.
		assertEquals(before, list.adapter.getCount());
	}

	/** The page that a ShowHtml screen loaded, as the local backend serves it. */
	private String page() throws Exception {
		WebView web = (WebView) driver.current.findViewById(ViewIds2.userServiceWebView);
		// The URL is opened with java.net.URL, so the HTML comes over a real connection to the
		// local backend rather than from the web view.
		try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void phoneTopUpAndHelpPagesComeFromTheBackend() throws Exception {
		Flows.tab(driver, ViewIds2.tab_main_home);
		// Item 3 of the home grid opens the top-up page.
		Flows.item(driver, ViewIds2.homeGridView, 3);
		assertEquals(ShowHtml.class, driver.next(5).getClass());
		assertTrue(page().contains("<title>话费充值</title>"));
		// btn_goToFunction leads back to MainActivity.
		Flows.click(driver, ViewIds2.btn_goToFunction);
		assertEquals(MainActivity.class, driver.next(5).getClass());

		Flows.tab(driver, ViewIds2.tab_main_my);
		settings();
		Flows.click(driver, ViewIds2.setting_help);
		assertEquals(ShowHtml.class, driver.next(5).getClass());
		assertTrue(driver.screen().contains(driver.current.getString(StringResourceIds.Help_center)));
		assertTrue(page().contains("<title>帮助中心</title>"));
	}

	@Test
	public void longPressOnTheVersionRowMailsTheLog() throws Exception {
		settings();
		// A long click on the version row, not a normal click, mails the log.
		driver.current.findViewById(ViewIds2.setting_version_upgrade).performLongClick();
		Intent mail = shadowOf(driver.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The attached log is read from the file path of the EXTRA_STREAM URI.
		String log = new String(java.nio.file.Files.readAllBytes(new java.io.File(((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), "UTF-8");
		// The login done in setup must appear in the log by its request name.
		assertTrue(log.contains("zztAccountLogin.do"));
	}
}
