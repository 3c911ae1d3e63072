/*
 * Builds and shows an AlertDialog for a BaseActivity, and stores it in the activity's shared
 * alertDialog field so later runs can see that one is already on screen. It first dismisses any
 * progress dialog through the activity. It then sets the title, the message and up to three
 * buttons from the values captured at construction. Any exception while building or showing is
 * printed and swallowed, so a failed show leaves the previous alertDialog value in place.
 */
package com.midario.framework;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.midario.zztong.hp.log.Logger;

class AlertDialogRunnable implements Runnable{ 

	private Context context;
	private String title;
	private String message;
	private String negativeText;
	private boolean cancelable;
	private String positiveText;
	private String neutralText;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;
	private DialogInterface.OnClickListener neutralListener;

	final BaseActivity activity;
	
	public AlertDialogRunnable(BaseActivity activity, Context context, String title, String message, boolean cancelable, String positiveButtonText,
			DialogInterface.OnClickListener positiveListener, String negativeButtonText, 
			DialogInterface.OnClickListener negativeListener, String neutralButtonText,
			DialogInterface.OnClickListener neutralListener) {
		this.activity = activity;
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveText = positiveButtonText;
		this.negativeText = negativeButtonText;
		this.cancelable = cancelable;
		this.positiveListener = positiveListener;
		this.negativeListener = negativeListener;
		this.neutralText = neutralButtonText;
		this.neutralListener = neutralListener;
	}
	
	
	@Override
	public void run(){
		try {
			// A dialog that is already showing wins: a second request is logged and dropped rather
			// than stacked, and its listeners never fire.
			if(activity.alertDialog != null && activity.alertDialog.isShowing()){
				Logger.error("", "ignore show request");
				return;
			}
			// dismiss on going progress dialog
			activity.dismissProgressDialog();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			
			// Once the run gets this far, the positive button is always added; an empty or null
			// label falls back to the platform OK string.
			if (TextUtils.isEmpty(positiveText)) {
				builder.setPositiveButton(android.R.string.ok,
						positiveListener);	
			} else {
				builder.setPositiveButton(positiveText, positiveListener);
			}
			
			// Neutral and negative buttons appear only when a listener is given; button text
			// without a listener adds nothing.
			if (neutralListener != null) {
				builder.setNeutralButton(neutralText, neutralListener);
			}
			
			if (negativeListener != null) {
				// An empty or null negative label falls back to the platform Cancel string, as for
				// the positive button.
				if (TextUtils.isEmpty(negativeText)) {
					builder.setNegativeButton(android.R.string.cancel,
						negativeListener);
				} else {
					builder.setNegativeButton(negativeText, negativeListener);
				}
			}
			
			builder.setCancelable(cancelable);
			
			activity.alertDialog = builder.create();
			activity.alertDialog.show();

		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
