/*
 * All overloads end in the four-argument form, defaulting cancelable to true and turning resource
 * ids into strings first.
 */
package com.midario.card.ui;

import android.app.AlertDialog;
import android.content.Context;

import com.midario.framework.BaseActivity;

/**
 * Shows a one-button alert; a BaseActivity shows it through its own dialog handling.
 */
public class AlertHelper {

	public static void showAlert(Context context, String title, String message, boolean cancelable) {
		if (context instanceof BaseActivity) {
			((BaseActivity) context).showDialogWithListener(context, title, message, cancelable, null);
		} else {
			// A null button listener means the OK button simply dismisses the dialog.
			new AlertDialog.Builder(context).setTitle(title).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).setCancelable(cancelable).show();
		}
	}

	public static void showAlert(Context context, String title, String message) {
		showAlert(context, title, message, true);
	}

	public static void showAlert(Context context, int title, int message) {
		// getString throws if either id is not a string resource.
		showAlert(context, context.getString(title), context.getString(message), true);
	}
}
