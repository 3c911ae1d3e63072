/*
 * Rebuilds the index screen's views when the dialog button is pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class GfFoundIndexCancelListener implements
		android.content.DialogInterface.OnClickListener {

	final GfFoundIndex index;

	GfFoundIndexCancelListener(GfFoundIndex gfFoundIndex) {
		index = gfFoundIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		index.initViews();
	}

}
