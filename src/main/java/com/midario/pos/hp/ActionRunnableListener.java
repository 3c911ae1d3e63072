/*
 * Dialog button handler that runs the given Runnable on each click, whatever button index arrives.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ActionRunnableListener implements DialogInterface.OnClickListener {
	final VPOS vpos;
	final Runnable onDone;
	
	ActionRunnableListener(VPOS vpos, Runnable onDone) {
		this.vpos = vpos;
		this.onDone = onDone;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		onDone.run();
	}

}
