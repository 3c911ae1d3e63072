package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the local backend, then the app from its launcher screen, printing what each screen
 * shows. With -Dlogin=account:password it logs in and shows the main tabs.
 * Run: mvn -B -q test -Dtest=StartApp [-Dlogin=test001:abc12345]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		driver.launch();
		driver.print();
		driver.next(5);
		driver.print();
		String login = System.getProperty("login");
		if (login != null) {
			String[] parts = login.split(":", 2);
			Flows.login(driver, parts[0], parts[1]);
			driver.waitFor(() -> false, 2);
			driver.print();
		}
	}
}
