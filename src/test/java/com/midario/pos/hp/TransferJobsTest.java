package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;
import start.Flows;

/** Transfer jobs with the audio-jack stand-in reader: card-to-card transfer, repayment, fast transfer and card pack, mall payment. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
	AppDriver driver;

	void start() throws Exception {
		// the PIN keypad drops a submit within 4 s of the last one (a static time); each test's clock starts anew
		VPOS.lastTime = 0;
		driver = new AppDriver();
		driver.launch();
		driver.next(5);
		Flows.login(driver, "test001", "abc12345");
		Flows.connectVoiceReader(driver);
	}

	void type(int id, String text) {
		((EditText) driver.current.findViewById(id)).setText(text);
	}

	/** Taps the button of the dialog that shows text, if one comes within five seconds. */
	void answerIfShown(String text, int button) throws Exception {
		if (driver.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text);
		}, 5)) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		}
	}

	/** Waits for a shown dialog with this view, and taps it. */
	void tapInDialog(int id) throws Exception {
		View[] found = new View[1];
		driver.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.getOwnerActivity() == driver.current && (found[0] = d.findViewById(id)) != null) {
					return true;
				}
			}
			return false;
		}, 15);
		found[0].performClick();
	}

	/** Keys the PIN in on VPOS's keypad once it shows, and confirms it. */
	void keyPin(String pin) throws Exception {
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.hpKbOk) != null && driver.current.findViewById(ViewIds2.hpKbOk).isShown(), 20);
		int[] keys = { ViewIds2.hpKbNum0, ViewIds2.hpKbNum1, ViewIds2.hpKbNum2, ViewIds2.hpKbNum3, ViewIds2.hpKbNum4,
				ViewIds2.hpKbNum5, ViewIds2.hpKbNum6, ViewIds2.hpKbNum7, ViewIds2.hpKbNum8, ViewIds2.hpKbNum9 };
		for (char c : pin.toCharArray()) {
			Flows.click(driver, keys[c - '0']);
		}
		Flows.click(driver, ViewIds2.hpKbOk);
	}

	/** From the main tabs: 转账汇款, payee card, name and amount, swipe and PIN, four elements when asked; returns the result screen. */
	Activity transfer(int key, String card, String name, String amount) throws Exception {
		Activity main = driver.current;
		openTransfer(key);
		type(ViewIds2.receiverCardNo, card);
		type(ViewIds2.receiverName, name);
		type(ViewIds2.transferAmount, amount);
		((CheckBox) driver.current.findViewById(ViewIds2.cbAgree)).setChecked(true);
		Flows.click(driver, ViewIds2.nextButton);
		answerIfShown("绑定", DialogInterface.BUTTON_POSITIVE);
		assertTrue(driver.next(10) instanceof VPOS);
		tapInDialog(ViewIds2.okButton);
		keyPin("123456");
		Activity next = driver.next(20);
		if (next instanceof RealNameAuthentication) {
			type(ViewIds2.householder_name, "王五");
			type(ViewIds2.householder_ID_number, "110101198001010010");
			type(ViewIds2.householder_phone_number, "13700001111");
			Flows.click(driver, ViewIds2.realNameAuthenticationbt);
			next = driver.next(20);
			while (next instanceof MainActivity) {
				next = driver.next(10);
			}
		}
		Activity result = next;
		driver.current = main;
		return result;
	}

	@Test
	public void cardToCardTransfer() throws Exception {
		start();
		// a payee card left empty is refused with the screen's message
		Activity main = driver.current;
		openTransfer(1);
		Flows.click(driver, ViewIds2.nextButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(driver.current.getString(StringResourceIds.super_transfer_error_1), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		driver.current = main;

		Activity result = transfer(1, "6222021234567000011", "李四", "100");
		String screen = AppDriver.texts(result.getWindow().getDecorView());
		assertTrue(screen, result instanceof TradingResults && screen.contains("李四") && screen.contains("100.00"));
		assertEquals("交易成功", ((android.widget.TextView) result.findViewById(ViewIds2.tv_transaction_status)).getText().toString());
	}

	@Test
	public void creditCardRepayment() throws Exception {
		start();
		Activity result = transfer(2, "4367420012345678", "孙八", "300");
		String screen = AppDriver.texts(result.getWindow().getDecorView());
		assertTrue(screen, result instanceof TradingResults && screen.contains("300.00"));
		assertTrue(screen, screen.contains(result.getString(StringResourceIds.repayment_Creditcard)));
	}

	@Test
	public void mallPaymentFromWebPage() throws Exception {
		start();
		// home key 4 (phone recharge) opens the mall's order page
		Flows.click(driver, ViewIds2.tab_main_home);
		driver.waitFor(() -> false, 1);
		Flows.tapRow((AbsListView) driver.current.findViewById(ViewIds2.homeGridView), 3);
		ShowHtml page = (ShowHtml) driver.next(5);
		String url = shadowOf(page.webView).getLastLoadedUrl();
		// the WebView loads the page, and the merchant taps its payment link
		String html = fetch(url);
		String link = html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1");
		assertTrue(link, link.startsWith("vpos://payment?"));
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link);
		// with no address yet the app fetches the location and says so; the merchant cancels and taps again
		String locating = driver.current.getString(StringResourceIds.Gets_address);
		if (driver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& AppDriver.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains(locating), 3)) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			driver.waitFor(() -> false, 2);
			shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link);
		}
		// the reader is bound to the merchant when asked, then the merchant taps the link once more
		Flows.answer(driver, "绑定", DialogInterface.BUTTON_POSITIVE);
		driver.waitFor(() -> false, 2);
		shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, link);
		assertTrue(driver.next(10) instanceof VPOS);
		keyPin("123456");
		// the purchase advice is answered "00": the mall's notify page opens
		Activity done = driver.next(30);
		assertTrue(done instanceof ShowHtml);
		String notify = done.getIntent().getStringExtra("ShowHtml_Html_Path_Key");
		assertTrue(notify, notify.contains("/pgw/vposPaymentNotify.do?RespCode="));
		// the backend serves the result page of the paid order
		java.util.List<backend.Store.Txn> txns = driver.backend.store().byAccount("test001").txns;
		String result = fetch(notify);
		assertTrue(result, result.contains("支付成功") && result.contains("50.00元") && result.contains(txns.get(txns.size() - 1).payeeAccount));
	}

	static String fetch(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Opens 转账汇款 (key 1) or 信用卡还款 (key 2) from the home tab. */
	SuperTransferAccounts openTransfer(int key) throws Exception {
		Flows.click(driver, ViewIds2.tab_main_home);
		driver.waitFor(() -> false, 1);
		Flows.tapRow((AbsListView) driver.current.findViewById(ViewIds2.homeGridView), key);
		return (SuperTransferAccounts) driver.next(5);
	}

	@Test
	public void fastTransferCardPackAndBills() throws Exception {
		start();
		// the card pack holds the payees of the merchant's transfers
		assertTrue(transfer(1, "6228480000000000012", "赵六", "50") instanceof TradingResults);
		assertTrue(transfer(1, "6228480000000000020", "钱七", "60") instanceof TradingResults);
		SuperTransferAccounts transfer = openTransfer(1);
		// the "more" icon at the right of the title bar
		ViewGroup right = (ViewGroup) transfer.titleBar.getChildAt(transfer.titleBar.getChildCount() - 1);
		Flows.find(right, android.widget.ImageView.class).performClick();
		FastTransferActivity fast = (FastTransferActivity) driver.next(10);
		assertTrue(driver.waitFor(() -> cards(fast).contains("6228480000000000020"), 20));
		assertTrue(cards(fast).contains("6228480000000000012"));

		// the bills of transfers (appCode 3)
		Flows.click(driver, ViewIds2.tabs_hint);
		driver.waitFor(() -> false, 1);
		ListView bills = (ListView) fast.findViewById(ViewIds2.fast_queryBillsListView);
		bills.getAdapter().getView(0, null, bills).findViewById(ViewIds2.queryButton).performClick();
		assertTrue(driver.waitFor(() -> bills.getAdapter().getCount() > 2, 10));
		assertEquals("6228480000000000020", ((com.midario.zztong.hp.model.TransactionInfo) bills.getAdapter().getItem(1)).getPayeeAccount());

		// delete a saved card: the reader MACs the request, the backend checks it
		Flows.click(driver, ViewIds2.tabs_iv);
		((View) fast.titleBar.getChildAt(fast.titleBar.getChildCount() - 1)).performClick();
		deleteCard(fast, "6228480000000000012");
		assertTrue(driver.waitFor(() -> !cards(fast).contains("6228480000000000012"), 20));
		// the second deletion of the day is over the backend's limit (cardpack.deletesPerDay=1): XU
		deleteCard(fast, "6228480000000000020");
		assertTrue(driver.waitFor(() -> driver.current.getString(StringResourceIds.notify_delete_card_overrun).equals(ShadowToast.getTextOfLatestToast()), 20));
		assertTrue(cards(fast).contains("6228480000000000020"));
	}

	static String cards(FastTransferActivity fast) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fast.cardAdapter.getCount(); i++) {
			sb.append(fast.cardAdapter.getCardNumber(i)).append(' ');
		}
		return sb.toString();
	}

	void deleteCard(FastTransferActivity fast, String card) throws Exception {
		ListView list = (ListView) fast.findViewById(ViewIds2.Card_package_list);
		for (int i = 0; i < fast.cardAdapter.getCount(); i++) {
			if (card.equals(fast.cardAdapter.getCardNumber(i))) {
				fast.cardAdapter.getView(i, null, list).findViewById(ViewIds2.btnDelete).performClick();
				return;
			}
		}
	}

}
