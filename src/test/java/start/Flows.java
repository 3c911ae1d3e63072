package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowAlertDialog;

import com.midario.card.ui.LoginTextItemView;
import com.midario.pos.hp.ViewIds2;

/** Steps through the screens as a merchant would. */
public class Flows {

	/** On the login screen: types the account and password and taps login; returns the next screen. */
	public static Activity login(AppDriver driver, String account, String password) throws Exception {
		Activity login = driver.current;
		((LoginTextItemView) login.findViewById(ViewIds2.textview_account)).setText(account);
		((LoginTextItemView) login.findViewById(ViewIds2.textview_pwd)).setText(password);
		click(driver, ViewIds2.button_login);
		return driver.next(10);
	}

	public static void click(AppDriver driver, int id) {
		View view = driver.current.findViewById(id);
		view.performClick();
	}

	/** Checks a bottom tab of the main screen (e.g. ViewIds2.tab_main_my) and lets it load. */
	public static void tab(AppDriver driver, int id) throws Exception {
		((android.widget.RadioButton) driver.current.findViewById(id)).setChecked(true);
		driver.waitFor(() -> false, 1);
	}

	/** Taps the item at a position of a grid or list on the current screen. */
	public static void item(AppDriver driver, int id, int position) {
		android.widget.AdapterView<?> grid = (android.widget.AdapterView<?>) driver.current.findViewById(id);
		grid.performItemClick(null, position, position);
	}

	/** Taps the shown view whose text is this (e.g. an item of a title bar). */
	public static void clickText(AppDriver driver, String text) {
		java.util.ArrayList<View> found = new java.util.ArrayList<View>();
		driver.current.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** The first shown view of a type under v. */
	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return type.cast(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	public static void tapRow(android.widget.AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Plugs the audio-jack reader in, and picks it on the reader screen opened from 我的. */
	public static Activity connectVoiceReader(AppDriver driver) throws Exception {
		Activity main = driver.current;
		Intent plug = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1);
		driver.app().sendBroadcast(plug);
		click(driver, ViewIds2.tab_main_my);
		driver.waitFor(() -> false, 1);
		tapRow(find(driver.current.getWindow().getDecorView(), android.widget.GridView.class), 6);
		driver.next(5);
		driver.waitFor(() -> false, 1);
		View root = driver.current.getWindow().getDecorView();
		driver.current.findViewById(ViewIds2.tabs_voice).performClick();
		tapRow(find(root, android.widget.ListView.class), 3);
		driver.current.findViewById(ViewIds2.nextButton).performClick();
		Activity connect = driver.current;
		driver.waitFor(() -> connect.isFinishing(), 20);
		shadowOf(main).receiveResult(new Intent(connect, connect.getClass()), Activity.RESULT_OK, null);
		driver.current = main;
		return main;
	}

	/** Whether a dialog that shows text is shown. */
	public static boolean shown(String text) {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text);
	}

	/** Waits for the dialog that shows text, and taps its button. */
	public static void answer(AppDriver driver, String text, int button) throws Exception {
		driver.waitFor(() -> shown(text), 15);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	/** On the PIN screen that waits for it: types the PIN on the app's keypad and confirms it. */
	public static void enterPin(AppDriver driver, String pin) throws Exception {
		driver.waitFor(() -> driver.current.findViewById(ViewIds2.hpKbOk) != null, 20);
		int[] keys = { ViewIds2.hpKbNum0, ViewIds2.hpKbNum1, ViewIds2.hpKbNum2, ViewIds2.hpKbNum3, ViewIds2.hpKbNum4,
				ViewIds2.hpKbNum5, ViewIds2.hpKbNum6, ViewIds2.hpKbNum7, ViewIds2.hpKbNum8, ViewIds2.hpKbNum9 };
		for (char c : pin.toCharArray()) {
			click(driver, keys[c - '0']);
		}
		click(driver, ViewIds2.hpKbOk);
	}

	/** On the 收款 tab: keys the amount in and confirms it. */
	public static void keyAmount(AppDriver driver, String digits) throws Exception {
		click(driver, ViewIds2.tab_main_shoukuan);
		driver.waitFor(() -> false, 1);
		int[] keys = { ViewIds2.rf_hpKbNum0, ViewIds2.rf_hpKbNum1, ViewIds2.rf_hpKbNum2, ViewIds2.rf_hpKbNum3, ViewIds2.rf_hpKbNum4,
				ViewIds2.rf_hpKbNum5, ViewIds2.rf_hpKbNum6, ViewIds2.rf_hpKbNum7, ViewIds2.rf_hpKbNum8, ViewIds2.rf_hpKbNum9 };
		for (char c : digits.toCharArray()) {
			click(driver, c == '.' ? ViewIds2.rf_hpKbDot : keys[c - '0']);
		}
		click(driver, ViewIds2.rf_hpKbOk);
	}

	/** From the 收款 tab (amount keyed in) to the PIN screen: rate 2, bind the reader on first use. */
	public static void rateToPin(AppDriver driver) throws Exception {
		driver.next(5);
		tapRow((android.widget.AbsListView) driver.current.findViewById(ViewIds2.lvMulitRate), 1);
		click(driver, ViewIds2.btn_confirmRate);
		// a reader not yet the merchant's is bound first
		driver.waitFor(() -> shown("绑定") || shadowOf(driver.app()).peekNextStartedActivity() != null, 15);
		if (shown("绑定")) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		driver.next(10);
	}

	/** Hands the result of the screen shown now back to the caller, as Android does when it finishes. */
	public static void backTo(AppDriver driver, Activity caller, Intent started) throws Exception {
		Activity done = driver.current;
		driver.waitFor(done::isFinishing, 10);
		shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		driver.current = caller;
	}

	/** On the receipt: the customer signs and saves, and the receipt screen gets the signature. */
	public static void sign(AppDriver driver) throws Exception {
		Activity receipt = driver.current;
		click(driver, ViewIds2.signature_container);
		Intent started = shadowOf(driver.app()).peekNextStartedActivity();
		driver.next(5);
		View pad = driver.current.findViewById(ViewIds2.hpSigView);
		long t = android.os.SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		for (int i = 1; i <= 10; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 5, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 70, 0));
		click(driver, ViewIds2.btn_save);
		backTo(driver, receipt, started);
	}
}
