package start;

import android.app.Activity;
import android.view.View;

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
}
