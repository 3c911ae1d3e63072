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
}
