/*
 * Runs the merchant's card-reader jobs from start to finish. Setup launches the app, logs in as
 * test001, records how many payments the merchant already has in seeded, and runs the reader
 * detect service by hand when the app asked for it. Helpers connect a reader (the audio-jack one
 * through Flows, Bluetooth ones through connectBluetoothReader), key an amount, enter the PIN,
 * sign, and fetch the last recorded payment from the backend store. Tests then compare the screen
 * the payment ends on, and the stored transaction, with TestCard's values. Card-mode system
 * properties are cleared in finally, and the backend is stopped after every test.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.midario.zztong.hp.swiper.SwiperUtils;

import start.AppDriver;
import start.Flows;

/**
 * The card-reader jobs of the merchant, from the launcher, against the local backend, with stand-in readers:
 * the BBPOS audio-jack reader (PIN typed in the app), the ME31 printing reader and the M35 with its own PIN pad.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReaderJobsTest {
	/**
	 * Owns the app and its local backend; the backend is stopped after each test.
	 */
	AppDriver driver;
	/**
	 * The merchant's payment count right after login; paid() and the refusal tests compare against
	 * it.
	 */
	int seeded;

	@Before
	public void start() throws Exception {
		driver = new AppDriver();
		// VPOS.lastTime is static and so keeps its value between tests in one JVM; it is zeroed
		// before the launch.
		VPOS.lastTime = 0;
		driver.launch();
		// the app's crash handler ends the JVM; a test reports the crash and fails instead
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
		driver.next(5);
		// If the first login fails an assertion, the latest dialog is dismissed and the login is
		// tried once more; a second failure ends setup.
		try {
			Flows.login(driver, "test001", "abc12345");
		} catch (AssertionError sessionOfAnEarlierBackend) {
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			Flows.login(driver, "test001", "abc12345");
		}
		seeded = merchant().txns.size();
		// Robolectric only records started services, so when the app asked for one,
		// SwiperDetectService is built with that intent and its create and startCommand are run by
		// hand.
		Intent service = shadowOf(driver.app()).getNextStartedService();
		if (service != null) {
			Robolectric.buildService(com.midario.framework.swiper.SwiperDetectService.class, service).create().startCommand(0, 1);
		}
	}

	@After
	public void stop() {
		// Stops the local backend after every test, passed or failed.
		driver.backend.stop();
	}

	/** Picks a Bluetooth reader type on the reader screen opened from 我的, and the device that discovery finds. */
	Activity connectBluetoothReader(int row, String name) throws Exception {
		Activity main = driver.current;
		// The adapter is switched on through its shadow before the reader screens look for it.
		android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Flows.click(driver, ViewIds2.tab_main_my);
		// A predicate that is never true makes waitFor pause for its full 1, letting the tab load.
		driver.waitFor(() -> false, 1);
		// Row 6 of the my tab's grid opens the reader screen.
		Flows.tapRow(Flows.find(driver.current.getWindow().getDecorView(), GridView.class), 6);
		driver.next(5);
		driver.waitFor(() -> false, 1);
		// row picks the reader type from the list; nextButton then moves on to the device search.
		Flows.tapRow(Flows.find(driver.current.getWindow().getDecorView(), android.widget.ListView.class), row);
		driver.current.findViewById(ViewIds2.nextButton).performClick();
		driver.waitFor(() -> false, 1);
		// Discovery is simulated: a device at the fixed address gets the given name and is
		// announced by an ACTION_FOUND broadcast, and the test taps the first row of the list that
		// follows.
		android.bluetooth.BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		driver.app().sendBroadcast(new Intent(android.bluetooth.BluetoothDevice.ACTION_FOUND).putExtra(android.bluetooth.BluetoothDevice.EXTRA_DEVICE, device));
		driver.waitFor(() -> false, 1);
		Flows.tapRow(Flows.find(driver.current.getWindow().getDecorView(), android.widget.ListView.class), 0);
		Activity connect = driver.current;
		// The connect screen finishes once the reader is connected; up to 20 is allowed.
		driver.waitFor(() -> connect.isFinishing(), 20);
		// Robolectric does not pass the finished screen's result back, so RESULT_OK is delivered
		// to main by hand and main is made current again.
		shadowOf(main).receiveResult(new Intent(connect, connect.getClass()), Activity.RESULT_OK, null);
		driver.current = main;
		return main;
	}

	/** From the 收款 tab to the PIN screen: amount, rate 2, bind the reader on first use. */
	void amountToPin(String amount) throws Exception {
		Flows.keyAmount(driver, amount);
		Flows.rateToPin(driver);
	}

	void pay(String amount) throws Exception {
		// Pays with TestCard's own PIN.
		pay(amount, standin.TestCard.pin());
	}

	void pay(String amount, String pin) throws Exception {
		amountToPin(amount);
		Flows.enterPin(driver, pin);
		// Waits up to 20 for the result screen after the PIN.
		driver.next(20);
	}

	backend.Store.User merchant() {
		return driver.backend.store().byAccount("test001");
	}

	/** The payment recorded last, after the merchant's seeded ones. */
	backend.Store.Txn paid() {
		// Fails unless a payment was added after the seeded ones.
		assertTrue(merchant().txns.size() > seeded);
		return merchant().txns.get(merchant().txns.size() - 1);
	}

	@Test
	public void connectAndBindReader() throws Exception {
		Flows.connectVoiceReader(driver);
		assertEquals("刷卡器连接成功", ShadowToast.getTextOfLatestToast());
		assertEquals(standin.TestCard.csn(), SwiperUtils.getCsn());
		Flows.keyAmount(driver, "100");
		driver.next(5);
		Flows.click(driver, ViewIds2.btn_confirmRate);
		// The first payment asks to bind the reader; after the positive answer the backend must
		// come to store the reader's CSN on the merchant.
		Flows.answer(driver, "绑定", DialogInterface.BUTTON_POSITIVE);
		driver.waitFor(() -> standin.TestCard.csn().equals(merchant().csn), 10);
		assertEquals(standin.TestCard.csn(), merchant().csn);
	}

	@Test
	public void receiveCardPayment() throws Exception {
		Flows.connectVoiceReader(driver);
		pay("100");
		assertEquals(TransferSuccessed.class, driver.current.getClass());
		backend.Store.Txn t = paid();
		// "100" as keyed is stored as 10000, so amounts are kept in hundredths.
		assertEquals(10000, t.amount);
		assertEquals(78, t.fee);
		assertEquals(standin.TestCard.csn(), t.csn);
		assertEquals(standin.TestCard.pan(), t.cardNo);
		// The receipt shows the PAN with only its first six and last four digits.
		assertTrue(driver.screen().contains("622260******2345"));
	}

	@Test
	public void amountUnderMinimumIsRefused() throws Exception {
		Flows.connectVoiceReader(driver);
		Flows.keyAmount(driver, "0.5");
		// 0.5 is below the 1.00 minimum and is refused with a toast.
		assertEquals("单笔金额不能低于1.00元", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelledPinEntry() throws Exception {
		Flows.connectVoiceReader(driver);
		amountToPin("100");
		// The app's PIN keypad must be up before its cancel key is tapped.
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.hpKbCancle) != null, 20);
		Flows.click(driver, ViewIds2.hpKbCancle);
		driver.waitFor(() -> "用户取消".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("用户取消", ShadowToast.getTextOfLatestToast());
		// No payment is recorded for a cancelled PIN.
		assertEquals(seeded, merchant().txns.size());
	}

	/** On the receipt: the customer signs, and the receipt and signature are uploaded. */
	void sign() throws Exception {
		Flows.sign(driver);
		backend.Store.Txn t = paid();
		// signPic may be set some time after signing, so the test waits up to 15 for it.
		driver.waitFor(() -> t.signPic != null, 15);
	}

	@Test
	public void signReceiptAndUpload() throws Exception {
		Flows.connectVoiceReader(driver);
		pay("100");
		sign();
		backend.Store.Txn t = paid();
		// Both the signature and the receipt image end up stored on the payment.
		assertTrue(t.signPic != null && t.billPic != null);
	}

	@Test
	public void cardPhotoAfterPayment() throws Exception {
		Flows.connectVoiceReader(driver);
		pay("100");
		Activity receipt = driver.current;
		Flows.click(driver, ViewIds2.supplementButton);
		// Kept for backTo below; peek leaves the intent queued for driver.next.
		Intent started = shadowOf(driver.app()).peekNextStartedActivity();
		driver.next(5);
		Activity photo = driver.current;
		// The photo screen's camera intent is taken off the queue; its EXTRA_OUTPUT names the file
		// the camera would write.
		Intent capture = shadowOf(driver.app()).getNextStartedActivity();
		android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// A 320 by 200 bitmap in one colour is saved to that file as a JPEG at quality 90, as a
		// camera app would leave it.
		android.graphics.Bitmap card = android.graphics.Bitmap.createBitmap(320, 200, android.graphics.Bitmap.Config.ARGB_8888);
		card.eraseColor(0xff3366cc);
		try (java.io.OutputStream file = new java.io.FileOutputStream(out.getPath())) {
			card.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, file);
		}
		// RESULT_OK is delivered by hand, since no camera app runs.
		shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, new Intent());
		Flows.click(driver, ViewIds2.finshed_btn);
		Flows.backTo(driver, receipt, started);
		backend.Store.Txn t = paid();
		// cardPic is set once the photo upload reaches the backend.
		driver.waitFor(() -> t.cardPic != null, 15);
		assertTrue(t.cardPic != null);
	}

	@Test
	public void balanceEnquiry() throws Exception {
		Flows.connectVoiceReader(driver);
		Flows.click(driver, ViewIds2.tab_main_shoukuan);
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.ibBalanceEnquiry) != null, 5);
		Flows.click(driver, ViewIds2.ibBalanceEnquiry);
		// The first tap brings a location dialog, closed with the negative button; the test then
		// waits for ClientEngine to hold an address.
		Flows.answer(driver, "正在获取位置信息", DialogInterface.BUTTON_NEGATIVE);
		driver.waitFor(() -> com.midario.framework.ClientEngine.getInstance().getValue("address") != null, 10);
		driver.waitFor(() -> false, 1);
		Flows.click(driver, ViewIds2.ibBalanceEnquiry);
		// The second tap asks to bind the reader.
		Flows.answer(driver, "绑定", DialogInterface.BUTTON_POSITIVE);
		driver.waitFor(() -> standin.TestCard.csn().equals(merchant().csn), 10);
		driver.waitFor(() -> false, 2);
		// Only the third tap goes on to the card and PIN.
		Flows.click(driver, ViewIds2.ibBalanceEnquiry);
		driver.next(10);
		Flows.enterPin(driver, standin.TestCard.pin());
		driver.next(20);
		assertEquals(BalanceEnquiry.class, driver.current.getClass());
		assertEquals("10000.00", ((android.widget.TextView) driver.current.findViewById(ViewIds2.balanceTextView)).getText().toString());
	}

	@Test
	public void paymentOverTheSingleLimitFails() throws Exception {
		Flows.connectVoiceReader(driver);
		// The merchant's debitCardLimit in the backend store is set to 5000 before paying, and the
		// 100 payment is then expected to be refused with the limit text.
		merchant().limits.put("debitCardLimit", "5000");
		pay("100");
		assertEquals(TransferFailure.class, driver.current.getClass());
		assertTrue(driver.screen().contains("超过单笔限额"));
	}

	/** An IC card: the payment carries the card's IC data and the reader's MAC of it, which the backend checks. */
	@Test
	public void receiveIcCardPayment() throws Exception {
		// Set before the reader connects and cleared in finally, so later tests read the card in
		// the default mode.
		System.setProperty("standin.card.mode", "insert");
		try {
			Flows.connectVoiceReader(driver);
			pay("100");
		} finally {
			System.clearProperty("standin.card.mode");
		}
		assertEquals(TransferSuccessed.class, driver.current.getClass());
		assertEquals(10000, paid().amount);
	}

	@Test
	public void paymentWithWrongPinFails() throws Exception {
		Flows.connectVoiceReader(driver);
		pay("100", "654321");
		assertEquals(TransferFailure.class, driver.current.getClass());
		assertTrue(driver.screen().contains("密码错误"));
		// A payment is still recorded for a wrong PIN, with orderType 0.
		assertEquals(0, paid().orderType);
	}

	/**
	 * Collects EditTexts depth-first in child order, so indexes 0, 1 and 2 follow the order of the
	 * view tree.
	 */
	static void edits(View v, java.util.List<android.widget.EditText> out) {
		if (v instanceof android.widget.EditText) {
			out.add((android.widget.EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Pays with the four-element check switched on, typing the card holder's name, ID number and phone. */
	void payWithFourElements(String name, String certNo, String phone) throws Exception {
		// Reflection reaches LocalBackend's private settings and switches fourElements on for this
		// backend.
		java.lang.reflect.Field settings = backend.LocalBackend.class.getDeclaredField("settings");
		settings.setAccessible(true);
		((java.util.Properties) settings.get(driver.backend)).setProperty("switch.fourElements", "1");
		Flows.connectVoiceReader(driver);
		amountToPin("100");
		Flows.enterPin(driver, standin.TestCard.pin());
		// The four-element form appears after the PIN; up to 20 is allowed.
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.four_element_screen) != null, 20);
		View screen = driver.current.findViewById(ViewIds2.four_element_screen);
		java.util.List<android.widget.EditText> fields = new java.util.ArrayList<android.widget.EditText>();
		edits(screen, fields);
		fields.get(0).setText(name);
		fields.get(1).setText(certNo);
		fields.get(2).setText(phone);
		// The first Button inside the form submits it.
		Flows.find(screen, android.widget.Button.class).performClick();
		driver.next(20);
	}

	@Test
	public void fourElementCheckWhenSwitchedOn() throws Exception {
		payWithFourElements("张三", "110101199003071234", "13800000000");
		assertEquals(TransferSuccessed.class, driver.current.getClass());
		assertEquals(10000, paid().amount);
	}

	@Test
	public void fourElementMismatchFails() throws Exception {
		// A ten-digit ID number does not match the holder's data; the payment fails and nothing is
		// recorded.
		payWithFourElements("张三", "1101011990", "13800000000");
		assertEquals(TransferFailure.class, driver.current.getClass());
		assertTrue(driver.screen().contains("持卡人信息与银行预留信息不符"));
		assertEquals(seeded, merchant().txns.size());
	}

	@Test
	public void printReceiptOnPrintingReader() throws Exception {
		// Row 3, with a device name starting ME31, gives the printing reader.
		connectBluetoothReader(3, "ME31-0001");
		assertEquals("刷卡器连接成功", ShadowToast.getTextOfLatestToast());
		amountToPin("100");
		driver.next(30);
		sign();
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.nextButton).getVisibility() == View.VISIBLE, 10);
		Flows.click(driver, ViewIds2.nextButton);
		Flows.answer(driver, "打印", DialogInterface.BUTTON_POSITIVE);
		// Waits until the reader has printed at least two items.
		driver.waitFor(() -> standin.TestCard.printed().size() >= 2, 20);
		String printed = String.join("\n", standin.TestCard.printed());
		// The print must include the masked PAN, the amount and an image entry.
		assertTrue(printed.contains("622260******2345") && printed.contains("金额100.00") && printed.contains("[image"));
		assertTrue(printed, printed.contains("商户信息" + merchant().shopName));
	}

	/** Robolectric's Bluetooth socket with the Landi stand-in reader at its far end. */
	@org.robolectric.annotation.Implements(android.bluetooth.BluetoothSocket.class)
	public static class LandiSocket extends org.robolectric.shadows.ShadowBluetoothSocket {
		/**
		 * Every Bluetooth socket connected while this shadow is active gets a LandiReaderDevice on
		 * its streams right after the normal connect.
		 */
		@org.robolectric.annotation.Implementation
		@Override
		protected void connect() throws java.io.IOException {
			super.connect();
			new standin.LandiReaderDevice(getOutputStreamSink(), getInputStreamFeeder()).start();
		}
	}

	/**
	 * LandiSocket is applied to this test only, through its Config.
	 */
	@Test
	@org.robolectric.annotation.Config(shadows = LandiSocket.class)
	public void receiveCardPaymentOnReaderWithPinPad() throws Exception {
		// a chip card: the M35 driver reads the expiry (5F24) only on the chip path
		System.setProperty("standin.card.mode", "insert");
		try {
			// Row 2, with the name M35-0001, picks the reader with its own PIN pad, so no PIN is
			// typed in the app here.
			connectBluetoothReader(2, "M35-0001");
			assertEquals("刷卡器连接成功", ShadowToast.getTextOfLatestToast());
			amountToPin("100");
			driver.next(40);
		} finally {
			System.clearProperty("standin.card.mode");
		}
		assertEquals(TransferSuccessed.class, driver.current.getClass());
		backend.Store.Txn t = paid();
		assertEquals(10000, t.amount);
		assertEquals(standin.TestCard.pan(), t.cardNo);
		// The stored expiry must equal TestCard's.
		assertEquals(standin.TestCard.expiry(), t.expireDate);
	}
}
