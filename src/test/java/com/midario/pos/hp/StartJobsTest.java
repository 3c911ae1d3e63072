/*
 * Drives the app in Robolectric through AppDriver against the local backend: one test registers a
 * merchant, relaunches and logs in, then waits for the welcome notification; the other submits a
 * wrong password and reads the refusal from the dialog. Each test makes its own driver, calls
 * launch, then next(5) to pick up the screen the launcher activity starts, and only then touches
 * views.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppDriver;
import start.Flows;

/** The start: register a merchant, log in, reach the main tabs; a wrong password is refused. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private AppDriver driver;

	@Test
	public void registerThenLogInReachesMainTabs() throws Exception {
		driver = new AppDriver();
		driver.launch();
		driver.next(5);
		Flows.click(driver, ViewIds2.button_register);
		assertTrue(driver.next(5) instanceof RegisterActivity);
		type(ViewIds2.editText_account, "shop2026");
		type(ViewIds2.editText_password, "pass1234");
		type(ViewIds2.editText_confirm_password, "pass1234");
		type(ViewIds2.editText_phone, "13911112222");
		Flows.click(driver, ViewIds2.button_send_verifycode);
		// The backend records the SMS code it sends, so the test waits up to 10 s for it and types
		// it back as the merchant would.
		driver.waitFor(() -> driver.backend.lastSmsCode("13911112222") != null, 10);
		type(ViewIds2.editText_SMS_verifyCode, driver.backend.lastSmsCode("13911112222"));
		((CheckBox) driver.current.findViewById(ViewIds2.checkbox_agree_register)).setChecked(true);
		Flows.click(driver, ViewIds2.registerButton);
		assertTrue(driver.next(10) instanceof RegisterResultActivity);
		assertEquals("shop2026", ((TextView) driver.current.findViewById(ViewIds2.register_result_account)).getText().toString());

		// Relaunching from the launcher puts login on the same screen a fresh start reaches, with
		// the account just registered.
		driver.launch();
		driver.next(5);
		assertTrue(Flows.login(driver, "shop2026", "pass1234") instanceof MainActivity);
		// CoreService's heartbeat fetches the notices and shows the new one
		NotificationManager notifications = (NotificationManager) driver.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// waitFor runs the main looper and started services, so the service's timed work can post
		// notification id 100.
		assertTrue(driver.waitFor(() -> shadowOf(notifications).getNotification(100) != null, 10));
		assertEquals("欢迎使用", shadowOf(notifications).getNotification(100).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void wrongPasswordIsRefusedWithTheBackendsMessage() throws Exception {
		driver = new AppDriver();
		driver.launch();
		driver.next(5);
		((com.midario.card.ui.LoginTextItemView) driver.current.findViewById(ViewIds2.textview_account)).setText("test001");
		((com.midario.card.ui.LoginTextItemView) driver.current.findViewById(ViewIds2.textview_pwd)).setText("wrong999");
		Flows.click(driver, ViewIds2.button_login);
		// While the request runs, the latest dialog is a progress dialog, so this polls until its
		// message turns into the backend's refusal.
		driver.waitFor(() -> "账号或密码错误".equals(message()), 10);
		assertEquals("账号或密码错误", message());
		// driver.current is not advanced after the failed login, so this checks the screen after
		// launch was the login screen.
		assertTrue(driver.current instanceof LoginActivity);
	}

	/** The message of the dialog shown last (a progress dialog while a request runs). */
	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// An empty string stands for no dialog yet, so the waiting check above compares false
		// instead of failing on null.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}

	private void type(int id, String text) {
		((EditText) driver.current.findViewById(id)).setText(text);
	}
}
