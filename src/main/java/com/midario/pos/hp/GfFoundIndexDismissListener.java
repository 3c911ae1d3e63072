/*
 * Rebuilds the index screen's views when the dialog button is pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class GfFoundIndexDismissListener implements
		android.content.DialogInterface.OnClickListener {

	final GfFoundIndex index;

	GfFoundIndexDismissListener(GfFoundIndex gfFoundIndex) {
		index = gfFoundIndex;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		index.initViews();
	}

}
