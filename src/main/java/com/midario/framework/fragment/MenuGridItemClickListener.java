/*
 * Routes a tap on the menu grid to MyFragment.onItemClick with the menu key at that position, and
 * does nothing when the fragment lacks its context or the position lies past the end of menuItems.
 */
package com.midario.framework.fragment;

import android.view.View;
import android.widget.AdapterView;

class MenuGridItemClickListener implements AdapterView.OnItemClickListener {
    final MyFragment fragment;

    MenuGridItemClickListener(MyFragment myFragment) {
        this.fragment = myFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!this.fragment.isContextMissing() && position < this.fragment.menuItems.size()) {
            String key = (String) this.fragment.menuItems.get(position);
            this.fragment.onItemClick(key);
        }
    }
}
