/*
 * Runs three account jobs through the app's screens against the local backend, each starting from
 * a new login screen once the version check flag is set. Helpers type into fields, fetch the SMS
 * codes the backend generated, wait for dialogs and open items on the my tab. resetPassword and
 * changePhone both end by returning to a new login screen, so they can follow each other. Every
 * test that changes the password or the bound phone restores it in a finally block, because
 * Flows.login uses test001 with abc12345 and smsCode expects PHONE as the bound number.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.util.UploadStateManager;

import start.AppDriver;
import start.Flows;

/** The merchant's account jobs: find a forgotten password, change the login password, change the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * The phone bound to test001 at the start; smsCode reads its codes from the backend, and
	 * changeBoundPhone puts it back.
	 */
	private static final String PHONE = "13800000000";
	private AppDriver driver;

	@Before
	public void start() throws Exception {
		driver = new AppDriver();
		toLogin();
		// Waits for VerifyVersionOK in ClientEngine; the result isn't asserted, so setup goes on
		// after the timeout either way.
		driver.waitFor(() -> Boolean.TRUE.equals(ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false)), 5);
	}

	/** Back to a new login screen from the launcher, as after leaving the app. */
	private void toLogin() throws Exception {
		// Each getNextStartedActivity call removes one queued intent; the empty loop drains them
		// all, so intents left from earlier screens are gone before the launch.
		while (org.robolectric.Shadows.shadowOf(driver.app()).getNextStartedActivity() != null) {
		}
		driver.launch();
		assertEquals(LoginActivity.class, driver.next(5).getClass());
	}

	private void type(int id, String text) {
		((EditText) driver.current.findViewById(id)).setText(text);
	}

	/** Taps the button for an SMS code and types the code that the backend sent to the phone. */
	private void smsCode(int button, int field, String phone) throws Exception {
		// The code held before the tap; null if none has been sent to this phone yet.
		String before = driver.backend.lastSmsCode(phone);
		Flows.click(driver, button);
		// Waits until a code exists that differs from before, so an old code from an earlier
		// request is never typed.
		assertTrue(driver.waitFor(() -> driver.backend.lastSmsCode(phone) != null && !driver.backend.lastSmsCode(phone).equals(before), 5));
		type(field, driver.backend.lastSmsCode(phone));
	}

	/** Waits for a shown dialog with this text. */
	private boolean dialogShows(String text) throws Exception {
		return driver.waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a dialog that is still showing counts, and its text is gathered from the whole
			// decor view.
			return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text);
		}, 5);
	}

	private void myTabItem(int position) throws Exception {
		Flows.login(driver, "test001", "abc12345");
		Flows.tab(driver, ViewIds2.tab_main_my);
		Flows.item(driver, ViewIds2.myGridView, position);
		// Waits for the screen that the grid item opens.
		driver.next(5);
	}

	/** From the login screen: resets the password through "forgot password" and comes back to a new login screen. */
	private void resetPassword(String password) throws Exception {
		Flows.click(driver, ViewIds2.button_forgetpwd);
		driver.next(5);
		type(ViewIds2.accountnumber, "test001");
		smsCode(ViewIds2.button_send_verifycode, ViewIds2.editText_SMS_verifyCode, PHONE);
		type(ViewIds2.newpassword, password);
		type(ViewIds2.surepassword, password);
		Flows.click(driver, ViewIds2.confirmButton);
		// The reset screen finishing marks success; the success toast is then checked.
		assertTrue(driver.waitFor(() -> driver.current.isFinishing(), 5));
		assertEquals(driver.current.getString(StringResourceIds.findpassword_success), ShadowToast.getTextOfLatestToast());
		toLogin();
	}

	/** From the login screen: logs in, changes the bound phone through 基本信息, and comes back to a new login screen. */
	private void changePhone(String from, String to) throws Exception {
		myTabItem(0);
		Flows.click(driver, ViewIds2.ll_update_phone);
		driver.next(5);
		smsCode(ViewIds2.getmassagecode, ViewIds2.messagecode, from);
		type(ViewIds2.surepassword, "abc12345");
		Flows.click(driver, ViewIds2.btn_confirm);
		// After the old number's code and the password are confirmed, the next screen must be
		// Newphone.
		assertEquals(Newphone.class, driver.next(5).getClass());
		type(ViewIds2.original_mobile_number, from);
		// A made-up code, with the old number typed as the new one, must be refused with the
		// original_mobile_or_new_phone toast before the real change.
		type(ViewIds2.messagecode, "1");
		Flows.click(driver, ViewIds2.btn_confirm);
		assertEquals(driver.current.getString(StringResourceIds.original_mobile_or_new_phone), ShadowToast.getTextOfLatestToast());
		type(ViewIds2.original_mobile_number, to);
		// The code is requested for the new number, which now sits in original_mobile_number.
		smsCode(ViewIds2.getmassagecode, ViewIds2.messagecode, to);
		Flows.click(driver, ViewIds2.btn_confirm);
		assertTrue(dialogShows(driver.current.getString(StringResourceIds.update_phone_tip_Success)));
		// The terminal number kept by UploadStateManager already equals the new phone when the
		// success dialog shows.
		assertEquals(to, UploadStateManager.getTerminalNo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(BaseInfo.class, driver.next(5).getClass());
		// The masked form keeps the first three and last four digits: 13900000001 gives "139 ****
		// 0001".
		assertTrue(driver.screen().contains(to.substring(0, 3) + " **** " + to.substring(7)));
		toLogin();
	}

	@Test
	public void findPasswordThenLogIn() throws Exception {
		Flows.click(driver, ViewIds2.button_forgetpwd);
		driver.next(5);
		// The two passwords differ, and no account has been typed yet.
		type(ViewIds2.newpassword, "new12345");
		type(ViewIds2.surepassword, "new54321");
		Flows.click(driver, ViewIds2.button_send_verifycode);
		// Asking for a code with the account empty brings the input_account_tip_please toast.
		assertEquals(driver.current.getString(StringResourceIds.input_account_tip_please), ShadowToast.getTextOfLatestToast());
		type(ViewIds2.accountnumber, "test001");
		type(ViewIds2.editText_SMS_verifyCode, "1");
		// With the account filled, a code of "1" and unmatched passwords, confirming brings the
		// input_error_reset_zzt_pwd_tip toast.
		Flows.click(driver, ViewIds2.confirmButton);
		assertEquals(driver.current.getString(StringResourceIds.input_error_reset_zzt_pwd_tip), ShadowToast.getTextOfLatestToast());
		// A new login screen, so that resetPassword starts where it expects.
		toLogin();
		try {
			resetPassword("new12345");
			assertEquals(MainActivity.class, Flows.login(driver, "test001", "new12345").getClass());
		} finally {
			// Back to login first, since a failure may have left any screen open, then abc12345 is
			// restored.
			toLogin();
			resetPassword("abc12345");
		}
	}

	@Test
	public void changeLoginPassword() throws Exception {
		myTabItem(0);
		Flows.click(driver, ViewIds2.ll_update_password);
		driver.next(5);
		smsCode(ViewIds2.getmassagecode, ViewIds2.messagecode, PHONE);
		type(ViewIds2.input_old_password, "wrong999");
		type(ViewIds2.input_new_password, "new12345");
		type(ViewIds2.sure_new_password, "new12345");
		Flows.click(driver, ViewIds2.btn_confirm);
		// A wrong old password brings a dialog with this text; the new-password fields stay
		// filled, so only the old one is retyped after the dialog is dismissed.
		assertTrue(dialogShows("原密码错误"));
		ShadowDialog.getLatestDialog().dismiss();
		type(ViewIds2.input_old_password, "abc12345");
		Flows.click(driver, ViewIds2.btn_confirm);
		// From here on the password may already be changed, so the finally block restores it.
		try {
			assertTrue(dialogShows(driver.current.getString(StringResourceIds.update_password_tip_Success)));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Confirming the success dialog returns to LoginActivity, where the new password must
			// log in.
			assertEquals(LoginActivity.class, driver.next(5).getClass());
			assertEquals(MainActivity.class, Flows.login(driver, "test001", "new12345").getClass());
		} finally {
			toLogin();
			resetPassword("abc12345");
		}
	}

	@Test
	public void changeBoundPhone() throws Exception {
		try {
			changePhone(PHONE, "13900000001");
		} finally {
			// Swaps the phone back; this runs even if the first change failed.
			changePhone("13900000001", PHONE);
		}
	}
}
