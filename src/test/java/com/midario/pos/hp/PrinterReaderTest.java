/*
 * Prints one receipt through the ME31 reader path, the way the receipt page's print task does. The
 * test logs in, opens the ME31 reader, starts TransferSuccessed directly with a built
 * TransactionInfo and gives it a blank signature bitmap. It then runs the page's background task
 * and checks the entries that TestCard records as printed.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import com.midario.framework.swiper.ReaderDrive;
import com.midario.framework.swiper.SwiperInterface;
import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.model.TransactionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.TestCard;
import start.AppDriver;
import start.Flows;

/** The ME31 prints a transfer's receipt text and signature, as the receipt page's print task does. */
@RunWith(RobolectricTestRunner.class)
public class PrinterReaderTest {

	@Test
	public void me31PrintsReceipt() throws Exception {
		AppDriver driver = new AppDriver();
		driver.launch();
		driver.next(5);
		assertTrue(Flows.login(driver, "test001", "abc12345") instanceof MainActivity);
		SwiperInterface swiper = ReaderDrive.open(SwiperType.ME31_BLUETOOTH, "00:11:22:33:44:99");
		TransactionInfo bill = new TransactionInfo();
		bill.setMerchantName("Shop 31");
		bill.setUpdateTime("M310001");
		bill.setBankName("6222****2345");
		bill.setPayeeName("000123");
		bill.setOrderNo("20261216093000");
		// The amount is in cents: 1234 prints as 12.34.
		bill.setAmount(1234);
		bill.setOrderType(1);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferSuccessed.class).putExtra("bill", bill);
		TransferSuccessed activity = (TransferSuccessed) driver.show(intent);
		// A 500x300 signature that the printer log records as 250x150, half of each side.
		activity.signatureBitmap = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
		// The printed log is shared, so only entries added after this index are checked.
		int before = TestCard.printed().size();
		try {
			// Calls the print task directly instead of through the page's buttons.
			activity.runInBackgroundTask(null);
			driver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10);
			assertEquals(activity.getString(StringResourceIds.printed_success), ShadowToast.getTextOfLatestToast());
			List<String> printed = TestCard.printed().subList(before, TestCard.printed().size());
			// One text entry for the receipt and one image entry for the signature.
			assertEquals(2, printed.size());
			assertTrue(printed.get(0), printed.get(0).contains("Shop 31"));
			assertTrue(printed.get(0), printed.get(0).contains("2026-12-16 09:30:00"));
			assertTrue(printed.get(0), printed.get(0).contains("12.34"));
			assertEquals("[image 250x150]", printed.get(1));
		} finally {
			// Runs even when an assertion fails.
			swiper.enableMode(null);
		}
	}
}
