/*
 * Amount field that is its own and only InputFilter, since setFilters replaces any filters set
 * before. Each edit is checked against the text it would produce, and it is refused by returning
 * empty if it adds a second point or any non-digit, or if the result exceeds maxMoney or has more
 * than two decimals. MoneyFocusListener pads the value when focus leaves.
 */
package com.midario.card.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.midario.framework.ui.HPEditText;

public class MoneyEdit extends HPEditText implements InputFilter {
	private int maxMoney = 1000000;

	public MoneyEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFilters(new InputFilter[] { this });
		setOnFocusChangeListener(new MoneyFocusListener(this));
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Deleting a range that holds the point is refused when the digits alone would exceed
		// maxMoney: 10000.50 without its point reads 1000050, which is above 1000000, so the point
		// is returned as the replacement and stays.
		if (dend > dstart) {
			String contentString = dest.toString().substring(dstart, dend);
			if (contentString.indexOf(".") != -1) {
				String content = dest.toString().replace(".", "");
				if (!TextUtils.isEmpty(content)) {
					Double currentSum = Double.parseDouble(content);
					if (currentSum > maxMoney) {
						return ".";
					}
				}
			}
		}
		if ((dest.toString().indexOf(".") != -1) && (source.toString().indexOf(".") != -1)) {
			source = "";
			return source;
		}

		String sourceString = source.toString().replace(".", "");
		if (!TextUtils.isDigitsOnly(sourceString)) {
			source = "";
			return source;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(dest);
		// The candidate is dest with the range from dstart to dend replaced by source.
		buffer.replace(dstart, dend, source.toString());
		String content = buffer.toString();

		if (content.equals(".")) {
			return source;
		}

		if (content.equals("") || Double.parseDouble(content) > maxMoney) {
			source = "";
			return source;
		}
		if (content.indexOf(".") != -1) {

			String tempStr = content.substring(content.indexOf(".") + 1);

			if (tempStr.length() > 2) {
				source = "";
				return source;
			}
		}

		return source;
	}

	public void setMaxMoney(int maxMoney) {
		this.maxMoney = maxMoney;
	}

}
