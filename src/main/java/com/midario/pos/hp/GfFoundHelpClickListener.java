/*
 * On click, reads the help page URL and title from string resources and opens them through the
 * index's openHtml.
 */
package com.midario.pos.hp;

import android.view.View;

class GfFoundHelpClickListener implements View.OnClickListener {

	final GfFoundIndex index;

	GfFoundHelpClickListener(GfFoundIndex gfFoundIndex) {
		index = gfFoundIndex;
	}

	@Override
	public void onClick(View view) {
		String helpUrl = index
				.getString(StringResourceIds.guangfa_webview_help_url);
		index.openHtml(index.getString(StringResourceIds.guangfa_user_help),
				helpUrl);
	}

}
