/*
 * Forwards a grid tap to HomeFragment.onItemClick by turning the cell position into its key from
 * itemKeys, and drops taps while the fragment has no context.
 */
package com.midario.framework.fragment;

import android.view.View;
import android.widget.AdapterView;

class GridItemClickListener implements AdapterView.OnItemClickListener{
	final HomeFragment owner;
	GridItemClickListener(HomeFragment owner){
		this.owner = owner;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if(!owner.isContextMissing()){

			String key = owner.itemKeys.get(position);
			owner.onItemClick(key);
		}
	}
	
}
