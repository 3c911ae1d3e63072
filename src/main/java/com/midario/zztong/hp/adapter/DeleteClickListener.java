/*
 * Reads the position getView stored in the delete button's tag and passes it to the adapter's
 * delete callback.
 */
package com.midario.zztong.hp.adapter;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final CardListAdapter adapter;

    DeleteClickListener(CardListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.onDeleteClicked((Integer) v.getTag());
    }
}
