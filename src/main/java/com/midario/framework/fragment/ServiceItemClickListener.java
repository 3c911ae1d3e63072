/*
 * Grid click handler for ServiceFragment: it ignores clicks while the fragment's context is
 * missing, and otherwise passes the key at the clicked position to onItemClick.
 */
package com.midario.framework.fragment;

import android.view.View;
import android.widget.AdapterView;

class ServiceItemClickListener implements AdapterView.OnItemClickListener {
	final ServiceFragment fragment;

	ServiceItemClickListener(ServiceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!fragment.isContextMissing()) {
			String itemKey = (String) fragment.serviceItems.get(position);
			fragment.onItemClick(itemKey);
		}
	}
}
