/*
 * Runs the merchant onboarding screens for the seeded test001 merchant against the local backend.
 * start may restart the backend with settings overridden, then logs in and keeps the main activity
 * in main. tapItem always sets driver.current back to main before opening a "my" grid entry, and
 * the other helpers act on driver.current or the latest shadow dialog. takePhoto answers the
 * camera request itself, writing a JPEG to the path the app asked for.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.midario.framework.ui.HPConfirmPhotoView;
import com.midario.zztong.hp.model.HomeEntry;

import backend.LocalBackend;
import start.AppDriver;
import start.Flows;

/** Merchant onboarding: base info, qualification photos, audit info, T0 photos, settlement card, limits. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {
	/**
	 * Set anew by every start call; all helpers go through it.
	 */
	AppDriver driver;
	LocalBackend backend;
	/**
	 * The screen after login; tapItem returns driver.current here before every grid tap.
	 */
	Activity main;

	/** Starts the backend with these settings ("key=value") over the usual ones, logs in, shows the "my" tab. */
	void start(String... settings) throws Exception {
		driver = new AppDriver();
		// With no settings the backend is not restarted and keeps its current settings.
		if (settings.length > 0) {
			Properties p = LocalBackend.loadSettings(System.getProperty("backend.settings", LocalBackend.DEFAULT_SETTINGS));
			for (String kv : settings) {
				// Splits at the first '=': "seed.status=01" sets seed.status to 01, "seed.name="
				// sets seed.name to the empty string, and later '=' signs stay in the value.
				p.setProperty(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
			}
			driver.restart(p);
		}
		backend = driver.backend;
		driver.launch();
		driver.next(5);
		main = Flows.login(driver, "test001", "abc12345");
		Flows.click(driver, ViewIds2.tab_main_my);
		// The condition is never true, so this waits the full time for the "my" tab to load.
		driver.waitFor(() -> false, 2);
	}

	/** A merchant who has uploaded nothing yet. */
	void startNew() throws Exception {
		// Status 01 with the identity, shop and bank fields blanked gives a merchant who has
		// submitted nothing yet.
		start("seed.status=01", "seed.name=", "seed.certNo=", "seed.shopName=", "seed.bankCode=", "seed.subBankCode=",
				"seed.provinceId=", "seed.areaId=", "seed.cardNum=");
	}

	/** Taps the "my" tab's grid item of a HomeEntry key. */
	void tapItem(int key) {
		driver.current = main;
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(ViewIds2.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are matched by HomeEntry.keys text, not position, so reordering the grid does
			// not change which entry opens.
			if (HomeEntry.keys[key].equals(grid.getAdapter().getItem(i))) {
				// The row view is built from the adapter because the grid may not have laid out
				// its children.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		// Fails the test if the merchant's grid has no such entry.
		throw new AssertionError("no item " + HomeEntry.keys[key]);
	}

	void type(int id, String text) {
		((EditText) driver.current.findViewById(id)).setText(text);
	}

	/** Selects the spinner row whose text contains the label. */
	void choose(int id, String label) throws Exception {
		Spinner spinner = (Spinner) driver.current.findViewById(id);
		// Spinner rows may load from the backend, so the wait comes before the search.
		assertTrue(driver.waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0, 10));
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (AppDriver.texts(spinner.getAdapter().getView(i, null, spinner)).contains(label)) {
				spinner.setSelection(i);
				// Gives listeners on the spinner time to load dependent lists, such as the cities
				// after a province.
				driver.waitFor(() -> false, 1);
				return;
			}
		}
		throw new AssertionError("no " + label);
	}

	/** Taps a search field, types in its dialog's search box and picks the first row found. */
	void search(int id, String text) throws Exception {
		driver.current.findViewById(id).performClick();
		// The search field opens a dialog; its first result row is picked once any result appears.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds2.et_subbank)).setText(text);
		ListView list = (ListView) dialog.findViewById(ViewIds2.sub_bank_list);
		assertTrue(driver.waitFor(() -> list.getAdapter().getCount() > 0, 10));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** Fills the base information: name, id, shop, bank, province, city, branch, card; taps next. */
	void fillBaseInfo(String cardNo) throws Exception {
		// characters that the name fields don't take are removed, however many
		type(ViewIds2.name, "李四!!");
		type(ViewIds2.certNo, "110101199003076632");
		type(ViewIds2.shop_name, "李四小店!!");
		// Both assertions check the stripped text left in the fields after typing.
		assertEquals("李四", ((EditText) driver.current.findViewById(ViewIds2.name)).getText().toString());
		assertEquals("李四小店", ((EditText) driver.current.findViewById(ViewIds2.shop_name)).getText().toString());
		choose(ViewIds2.main_bank_spinner, "工商银行");
		choose(ViewIds2.opening_provinces_spinner, "北京");
		search(ViewIds2.opening_city_edit, "北京");
		search(ViewIds2.sub_bank, "北京");
		type(ViewIds2.card_no, cardNo);
		Flows.click(driver, ViewIds2.nextButton);
	}

	@Test
	public void baseInfo() throws Exception {
		startNew();
		tapItem(6);
		driver.next(5);
		// Entry 6 shows the account and a masked phone.
		assertTrue(driver.screen().contains("test001\n138 **** 0000"));
		tapItem(7);
		driver.next(5);
		// This 11-digit card number is rejected with a toast; the test then types a 19-digit one.
		fillBaseInfo("62220212345");
		assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
		type(ViewIds2.card_no, "6222021234567890123");
		driver.waitFor(() -> false, 2);
		Flows.click(driver, ViewIds2.nextButton);
		driver.next(5);
		assertTrue(driver.current instanceof PrepareImage);
	}

	/** Takes a photo for a slot: taps its camera icon and answers as the camera app, writing a JPEG. */
	void takePhoto(int slot) throws Exception {
		HPConfirmPhotoView view = (HPConfirmPhotoView) driver.current.findViewById(slot);
		view.findViewById(ViewIds2.iv_upload).performClick();
		// Clears the application's started-activity queue before reading the activity's request
		// for a result.
		shadowOf(driver.app()).getNextStartedActivity();
		ShadowActivity.IntentForResult shot = shadowOf(driver.current).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		// The pixel's column depends on the slot id, kept inside the 64-pixel width by % 64, so
		// different slots usually get different images.
		image.setRGB(slot % 64, 1, 0xFF8800);
		ImageIO.write(image, "jpg", new File(out.getPath()));
		// Answers RESULT_OK with no data; the app reads the photo from the file it named in
		// EXTRA_OUTPUT.
		shadowOf(driver.current).receiveResult(shot.intent, Activity.RESULT_OK, null);
		// Passes once the slot's view reports that the photo loaded.
		assertTrue(driver.waitFor(() -> view.isLoadSuccess, 10));
	}

	@Test
	public void qualificationPhotos() throws Exception {
		startNew();
		tapItem(7);
		driver.next(5);
		fillBaseInfo("6222021234567890123");
		driver.next(5);
		// Tapping next before any photo is taken raises a dialog naming the required photos, the
		// ID front first.
		Flows.click(driver, ViewIds2.nextButton);
		driver.waitFor(() -> false, 1);
		assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("身份证正面照"));
		ShadowDialog.getLatestDialog().dismiss();
		// All five slots are filled before next is tapped again.
		for (int slot : new int[] { ViewIds2.c_id_front_photo, ViewIds2.c_id_back_photo, ViewIds2.c_person_with_id, ViewIds2.c_shop_pic, ViewIds2.c_business_licence }) {
			takePhoto(slot);
		}
		driver.waitFor(() -> false, 2);
		Flows.click(driver, ViewIds2.nextButton);
		driver.next(5);
		Flows.click(driver, ViewIds2.nextButton);
		driver.next(20);
		// After submission the screen says the data awaits audit; reopening entry 7 then shows the
		// in-review text.
		assertTrue(driver.screen().contains("资质信息已提交，请等待审核"));
		Flows.click(driver, ViewIds2.btn_trans);
		driver.next(5);
		tapItem(7);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		assertTrue(driver.screen().contains("您的资质信息正在审核中，请耐心等待"));
	}

	String dialogText() {
		return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void auditInformation() throws Exception {
		// Status 02 starts the merchant in review; the audit delay setting is set to -1.
		start("seed.status=02", "audit.approveAfterSeconds=-1");
		tapItem(7);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		assertTrue(driver.screen().contains("您的资质信息正在审核中，请耐心等待"));
		// A rejection's reason text is shown when entry 7 is opened again.
		backend.audit("test001", false, "身份证照片模糊");
		tapItem(7);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		assertTrue(driver.screen().contains("身份证照片模糊"));
		backend.audit("test001", true, "");
		tapItem(7);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		// After approval entry 7 lists the seeded name, masked id, shop, bank, province, city and
		// branch.
		assertTrue(driver.screen().contains("张三\n110 ********* 1234\n本地测试商户\n工商银行\n北京\n北京市\n中国工商银行北京分行营业部"));
	}

	@Test
	public void t0QualificationPhotos() throws Exception {
		start();
		tapItem(15);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		Flows.click(driver, ViewIds2.upLoadPic);
		// Uploading with no photo chosen gives a toast.
		assertEquals("请先选择要上传的照片", ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = (AdapterView<?>) driver.current.findViewById(ViewIds2.myGridView);
		(grid.getChildCount() > 0 ? grid.getChildAt(0) : grid.getAdapter().getView(0, null, grid)).findViewById(ViewIds2.iv_photo).performClick();
		shadowOf(driver.app()).getNextStartedActivity();
		ShadowActivity.IntentForResult shot = shadowOf(driver.current).getNextStartedActivityForResult();
		Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A blank 64x48 JPEG is enough to count as the chosen photo.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
		shadowOf(driver.current).receiveResult(shot.intent, Activity.RESULT_OK, null);
		driver.waitFor(() -> false, 1);
		Flows.click(driver, ViewIds2.upLoadPic);
		assertTrue(driver.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("照片上传成功"), 10));
	}

	@Test
	public void settlementCard() throws Exception {
		start();
		tapItem(8);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		assertTrue(driver.screen().contains("工商银行\n张三\n6222 0212 3456 7890 123\n中国工商银行北京分行营业部"));
		Flows.click(driver, ViewIds2.modify_cardbt);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		choose(ViewIds2.spinner1, "农业银行");
		choose(ViewIds2.opening_provinces_spinner, "广东");
		search(ViewIds2.opening_city_edit, "深圳");
		type(ViewIds2.cardNO, "6228481234567890");
		Flows.click(driver, ViewIds2.button_send_verifycode);
		assertTrue(driver.waitFor(() -> backend.lastSmsCode("13800000000") != null, 10));
		String code = backend.lastSmsCode("13800000000");
		// Picks a code that surely differs from the real one: 111111 if the real code is 000000,
		// or else 000000.
		type(ViewIds2.editText_SMS_verifyCode, code.equals("000000") ? "111111" : "000000");
		Flows.click(driver, ViewIds2.saveChangebt);
		driver.waitFor(() -> false, 2);
		// The wrong code is refused with a dialog about the verification code; the right one is
		// typed next.
		assertTrue(dialogText().contains("验证码"));
		ShadowDialog.getLatestDialog().dismiss();
		type(ViewIds2.editText_SMS_verifyCode, code);
		Flows.click(driver, ViewIds2.saveChangebt);
		assertTrue(driver.waitFor(() -> dialogText().contains("收款卡修改成功"), 10));
		tapItem(8);
		driver.next(5);
		driver.waitFor(() -> false, 2);
		assertTrue(driver.screen().contains("农业银行\n张三\n6228 4812 3456 7890"));
	}

	@Test
	public void limits() throws Exception {
		start();
		// The home shows 1100.00, the seeded amount received today, matching the limits screen.
		assertEquals("1100.00", ((TextView) main.findViewById(ViewIds2.textview_money)).getText().toString());
		tapItem(9);
		driver.next(5);
		assertTrue(driver.screen().contains("单日收款限额\n10000.00\n当日已收款\n1100.00\n单月收款限额\n100000.00"));
		assertTrue(driver.screen().contains("IC信用卡单笔限额\n不限"));
	}
}
