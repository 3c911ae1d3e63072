/*
 * Drives the fund screens end to end through AppDriver against the local backend: each test signs
 * a merchant in, moves between screens by clicking view ids, and checks texts, dialogs and the
 * backend's store. The private helpers share the driver field and always act on driver.current.
 * Before reading or typing, a test must point driver.current at the right activity, which back
 * does when returning to a parent screen. Dialogs are read as Robolectric's latest alert dialog,
 * so latestMessage and confirm must run right after the click that raises one.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.midario.framework.task.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Store;

import start.AppDriver;
import start.Flows;

/** The fund: its home, purchase, redemption, records, and the automatic first purchase after a payment. */
@RunWith(RobolectricTestRunner.class)
public class FundJobsTest {
	/**
	 * Each test sets this anew, through openFundHome or directly; every helper reads
	 * driver.current and driver.backend from it.
	 */
	private AppDriver driver;

	@Test
	public void fundHomeShowsChartsAndBannerBeforeAnyPurchase() throws Exception {
		openFundHome("fund1501", "13915010001");
		// The cast holds because openFundHome has just asserted that the current screen is a
		// GfFoundIndex.
		GfFoundIndex index = (GfFoundIndex) driver.current;
		assertEquals("七日年化收益率(%)", text(ViewIds2.btn_recently_income));
		assertEquals("万份收益(元)", text(ViewIds2.btn_million_copies_of_income));
		// Before any purchase the not-bought panel shows and the bought panel stays hidden;
		// purchaseIsAppliedAndTheHomeShowsTheAccount checks the reverse after buying.
		assertEquals(View.VISIBLE, index.findViewById(ViewIds2.ll_user_not_buy).getVisibility());
		assertEquals(View.GONE, index.findViewById(ViewIds2.ll_user_had_buy).getVisibility());
		assertEquals(1, ((ViewGroup) index.findViewById(ViewIds2.rl_advertisement)).getChildCount());
		// The test only checks that this click runs without failing; nothing is asserted after it.
		Flows.click(driver, ViewIds2.btn_million_copies_of_income);
	}

	@Test
	public void purchaseIsAppliedAndTheHomeShowsTheAccount() throws Exception {
		openFundHome("fund1502", "13915010002");
		Activity index = driver.current;
		Flows.click(driver, ViewIds2.btn_buy_now);
		assertTrue(driver.next(10) instanceof PurchaseFundActivity);
		// A newly registered merchant starts with 1000.00 available to purchase, the figure the
		// later checks subtract from.
		assertEquals("1000.00", text(ViewIds2.currentAvailablePurchaseAmount));
		// the fund's risk page loads from the backend
		Activity apply = driver.current;
		Flows.click(driver, ViewIds2.risk_cb_tv);
		// The risk link starts a screen whose intent carries an html path; the page fetched from
		// that path must contain the risk notice title.
		assertTrue(TransferJobsTest.fetch(driver.next(5).getIntent().getStringExtra("ShowHtml_Html_Path_Key")).contains("基金风险提示"));
		// next moved driver.current to the html screen, so it is set back to the purchase page
		// before ticking the box there.
		driver.current = apply;
		((CheckBox) driver.current.findViewById(ViewIds2.risk_cb)).setChecked(true);
		Flows.click(driver, ViewIds2.purchaseApply_bt);
		// With no amount typed, applying raises a prompt dialog instead of a confirmation.
		assertEquals("请输入申购金额", latestMessage());
		// 1000.01 is one cent over the 1000.00 available, so the dialog reports the amount as too
		// large.
		type(ViewIds2.inputAmount, "1000.01");
		Flows.click(driver, ViewIds2.purchaseApply_bt);
		assertEquals("申购金额不能大于可申购金额", latestMessage());
		type(ViewIds2.inputAmount, "300");
		Flows.click(driver, ViewIds2.purchaseApply_bt);
		// The typed 300 is confirmed as 300.00, the amount shown with two decimals.
		confirm("您本次申请申购金额为：300.00元");
		Activity purchase = driver.current;
		assertTrue(driver.next(10) instanceof ApplyPurchaseResult);
		assertEquals("300.00元", text(ViewIds2.applyPurchaseAmount));
		assertEquals("申请成功", text(ViewIds2.purchaseStuts));
		back(purchase);
		// Back on the purchase page, the available amount is requested again: 1000.00 - 300.00 =
		// 700.00.
		assertTrue(driver.waitFor(() -> "700.00".equals(text(ViewIds2.currentAvailablePurchaseAmount)), 10));
		assertEquals("300.00", text(ViewIds2.todayPurchaseAmount));
		back(index);
		assertTrue(driver.waitFor(() -> index.findViewById(ViewIds2.ll_user_had_buy).getVisibility() == View.VISIBLE, 10));
		assertEquals("300.00", text(ViewIds2.guangfa_all_money));
		// No day has passed since the purchase, so yesterday's income is still zero.
		assertEquals("0.00", text(ViewIds2.guangfa_yesterday_income_money));
	}

	@Test
	public void redemptionIsAppliedAndTheBalanceFalls() throws Exception {
		openFundHome("fund1503", "13915010003");
		Activity index = driver.current;
		buy(index, "290.1");
		Flows.click(driver, ViewIds2.btn_ransom);
		assertTrue(driver.next(10) instanceof RedeemFundActivity);
		// The 290.1 bought shows as 290.10 available to redeem.
		assertEquals("290.10", text(ViewIds2.availableRedeemAmount));
		Flows.click(driver, ViewIds2.redeem_bt);
		assertEquals("请输入赎回金额", latestMessage());
		// 290.11 is one cent over the available 290.10.
		type(ViewIds2.inputRedeemAmount, "290.11");
		Flows.click(driver, ViewIds2.redeem_bt);
		assertEquals("赎回金额不能大于可赎回金额", latestMessage());
		// the whole balance, whose amount in cents is not exact as a double
		type(ViewIds2.inputRedeemAmount, "290.1");
		Flows.click(driver, ViewIds2.redeem_bt);
		confirm("您本次赎回金额为：290.10元");
		Activity redeem = driver.current;
		assertTrue(driver.next(10) instanceof RedemptionResult);
		assertEquals("290.10元", text(ViewIds2.redemptionAmount));
		assertEquals("赎回成功", text(ViewIds2.redemptionStuts));
		assertEquals("提交赎回申请", text(ViewIds2.apstatus_a));
		back(redeem);
		// Redeeming the whole 290.10 leaves 0.00 available, once the redeem page reloads after
		// back.
		assertTrue(driver.waitFor(() -> "0.00".equals(text(ViewIds2.availableRedeemAmount)), 10));
		back(index);
		assertTrue(driver.waitFor(() -> "0.00".equals(text(ViewIds2.guangfa_all_money)), 10));
	}

	@Test
	public void recordsShowReturnsPagedPurchasesAndADetail() throws Exception {
		openFundHome("fund1504", "13915010004");
		Activity index = driver.current;
		Flows.click(driver, ViewIds2.btn_buy_now);
		Activity purchase = driver.next(10);
		((CheckBox) purchase.findViewById(ViewIds2.risk_cb)).setChecked(true);
		// Eleven purchases of 10 each, one more than the ten rows the records page shows at first,
		// so that paging can be tested.
		for (int i = 0; i < 11; i++) {
			type(ViewIds2.inputAmount, "10");
			Flows.click(driver, ViewIds2.purchaseApply_bt);
			confirm("您本次申请申购金额为：10.00元");
			// Waits for the result screen, then back returns to the same purchase page for the
			// next round.
			driver.next(10);
			back(purchase);
		}
		back(index);
		// three days pass: the fund pays a return for each
		driver.backend.store().byAccount("fund1504").fund.day = daysAgo(3);
		Flows.click(driver, ViewIds2.image_records);
		GfFoundTransactionRecords records = (GfFoundTransactionRecords) driver.next(10);
		ListView list = (ListView) records.findViewById(ViewIds2.guangfa_record_listview);
		// Three days of returns give three rows in the default record list.
		assertTrue(driver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 10));
		assertTrue(AppDriver.texts(list).contains("0.01元"));
		((Spinner) records.findViewById(ViewIds2.guangfa_record_type_spinner)).setSelection(1, false);
		assertTrue(driver.waitFor(() -> list.getAdapter().getCount() == 10, 10));
		// scrolled to the end of the list, pulling up loads the next page
		list.setSelection(9);
		driver.waitFor(() -> list.getLastVisiblePosition() == 9, 5);
		View pull = records.findViewById(ViewIds2.main_pull_refresh_view);
		// The touch goes down at y 300 and moves to y 200, an upward drag of 100 pixels, with the
		// list's last row (9) already visible.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		// The eleventh purchase arrives as a second page appended to the ten rows.
		assertTrue(driver.waitFor(() -> list.getAdapter().getCount() == 11, 10));
		// Position 0 opens that purchase's detail, which the result screen shows as 10.00元.
		list.performItemClick(null, 0, 0);
		assertTrue(driver.next(10) instanceof ApplyPurchaseResult);
		assertEquals("10.00元", text(ViewIds2.applyPurchaseAmount));
	}

	/**
	 * A card payment of at least the minimum, with the receive screen's agree box ticked, buys the fund's first
	 * amount once the customer has signed.
	 */
	@Test
	public void signedCardPaymentBuysTheFirstAmountAutomatically() throws Exception {
		driver = new AppDriver();
		// A static field of VPOS is reset before launch, because static state outlives a single
		// test.
		VPOS.lastTime = 0;
		driver.launch();
		driver.next(5);
		assertTrue(Flows.login(driver, "test001", "abc12345") instanceof MainActivity);
		Flows.connectVoiceReader(driver);
		Flows.click(driver, ViewIds2.tab_main_shoukuan);
		// The condition is never true, so this just waits the full timeout for the receive tab to
		// settle.
		driver.waitFor(() -> false, 1);
		Flows.click(driver, ViewIds2.checkbox_agree_buy_guangfa);
		// The keyed 100 is shown later as 1.00元: keys are entered as cents.
		Flows.keyAmount(driver, "100");
		Flows.rateToPin(driver);
		Flows.enterPin(driver, standin.TestCard.pin());
		assertTrue(driver.next(20) instanceof TransferSuccessed);
		Flows.sign(driver);
		assertTrue(driver.waitFor(() -> Flows.shown("金额:1.00元"), 15));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("自动申购成功", shadowOf(dialog).getTitle().toString());
		// The store has one purchase record of 100, the cents for the 1.00 yuan shown.
		Store.Fund fund = driver.backend.store().byAccount("test001").fund;
		assertEquals(1, fund.records.size());
		assertEquals(100L, fund.records.get(0).get("amount"));
		// The negative button leads to the fund home, where the automatic purchase appears as
		// 1.00.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(driver.next(10) instanceof GfFoundIndex);
		assertEquals("1.00", text(ViewIds2.guangfa_all_money));
	}

	/** Registers a merchant, has it approved, logs in and opens 服务 > 微理财 > the fund's home. */
	private void openFundHome(String account, String phone) throws Exception {
		// Replaces driver with a new one, so each call starts a fresh app against its own
		// merchant.
		loginNewMerchant(account, phone);
		Flows.click(driver, ViewIds2.tab_main_service);
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.serviceGridView) != null, 5);
		GridView services = (GridView) driver.current.findViewById(ViewIds2.serviceGridView);
		// Services grid item 2 leads to the financing area, whose item 0 is the fund.
		services.performItemClick(null, 2, 2);
		assertTrue(driver.next(5) instanceof FinancingAreaActivity);
		GridView area = (GridView) driver.current.findViewById(ViewIds2.finaGV);
		area.performItemClick(null, 0, 0);
		assertTrue(driver.next(10) instanceof GfFoundIndex);
	}

	/** Registers a merchant, has it approved and logs in. */
	private void loginNewMerchant(String account, String phone) throws Exception {
		driver = new AppDriver();
		driver.launch();
		driver.next(5);
		Flows.click(driver, ViewIds2.button_register);
		driver.next(5);
		type(ViewIds2.editText_account, account);
		type(ViewIds2.editText_password, "pass1234");
		type(ViewIds2.editText_confirm_password, "pass1234");
		type(ViewIds2.editText_phone, phone);
		Flows.click(driver, ViewIds2.button_send_verifycode);
		// The SMS code is polled from the backend until the code for this phone exists, then typed
		// in.
		driver.waitFor(() -> driver.backend.lastSmsCode(phone) != null, 10);
		type(ViewIds2.editText_SMS_verifyCode, driver.backend.lastSmsCode(phone));
		((CheckBox) driver.current.findViewById(ViewIds2.checkbox_agree_register)).setChecked(true);
		Flows.click(driver, ViewIds2.registerButton);
		assertTrue(driver.next(10) instanceof RegisterResultActivity);
		// The backend approves the new account with no reason text; the app is then launched again
		// so login sees the approval.
		driver.backend.audit(account, true, "");
		driver.launch();
		driver.next(5);
		assertTrue(Flows.login(driver, account, "pass1234") instanceof MainActivity);
	}

	/** From the fund home: buys for this many yuan and comes back to the home. */
	private void buy(Activity index, String yuan) throws Exception {
		// After a first purchase the home shows btn_purchase; before it only btn_buy_now exists,
		// so the visible one is used.
		Flows.click(driver, index.findViewById(ViewIds2.btn_purchase).getVisibility() == View.VISIBLE ? ViewIds2.btn_purchase : ViewIds2.btn_buy_now);
		Activity purchase = driver.next(10);
		((CheckBox) purchase.findViewById(ViewIds2.risk_cb)).setChecked(true);
		type(ViewIds2.inputAmount, yuan);
		Flows.click(driver, ViewIds2.purchaseApply_bt);
		// The expected message uses the same HexUtils.formatAmount on the parsed amount, so it
		// follows that method's formatting for any yuan string.
		confirm("您本次申请申购金额为：" + HexUtils.formatAmount(Double.parseDouble(yuan)) + "元");
		driver.next(10);
		back(purchase);
		back(index);
		// The result of the wait is not asserted; callers check the balance themselves.
		driver.waitFor(() -> index.findViewById(ViewIds2.ll_user_had_buy).getVisibility() == View.VISIBLE, 10);
	}

	/** The message of the latest dialog, once shown. */
	private String latestMessage() throws Exception {
		// Waits until the latest dialog is showing, not just present, since a dismissed dialog
		// stays the latest until another appears.
		driver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		// Dismissing matters: the next wait looks at isShowing, which then stays false until a new
		// dialog shows.
		dialog.dismiss();
		return message;
	}

	/** Taps the positive button of the latest dialog after checking its message. */
	private void confirm(String message) throws Exception {
		driver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 5);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message is checked before the positive button is tapped, so a wrong amount fails
		// before anything is submitted.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Presses back on the current screen and hands its result to the screen that started it. */
	private void back(Activity parent) throws Exception {
		Activity child = driver.current;
		// Only the key-down is sent; the assertion after it requires the child to have started
		// finishing.
		child.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(child.isFinishing());
		Intent started = child.getIntent();
		// Robolectric does not deliver activity results by itself; this passes the child's result
		// code and intent to the parent's onActivityResult.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		driver.current = parent;
	}

	private static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		// Returns the date three or more calendar days back as yyyyMMdd, the form the store's fund
		// day takes.
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	private String text(int id) {
		return ((TextView) driver.current.findViewById(id)).getText().toString();
	}

	private void type(int id, String text) {
		((EditText) driver.current.findViewById(id)).setText(text);
	}
}
