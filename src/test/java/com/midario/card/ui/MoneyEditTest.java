package com.midario.card.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The amount field's rule: digits and one dot, two decimals at most, no more than the limit. */
@RunWith(RobolectricTestRunner.class)
public class MoneyEditTest {

	@Test
	public void keepsOnlyValidAmounts() {
		MoneyEdit edit = new MoneyEdit(RuntimeEnvironment.getApplication(), null);
		edit.append("12.3");
		edit.append("4");
		edit.append("5");
		edit.append(".");
		edit.append("-");
		assertEquals("12.34", edit.getText().toString());

		edit.setText("");
		edit.setMaxMoney(500);
		edit.append("500");
		edit.append("1");
		assertEquals("500", edit.getText().toString());

		// typing over a selected amount checks the amount that results, not both side by side
		edit.getText().replace(0, 3, "450");
		assertEquals("450", edit.getText().toString());
	}
}
