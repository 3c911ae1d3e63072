/*
 * Callback that the card list calls with the row position whose delete button was tapped.
 */
package com.midario.zztong.hp.adapter;

public interface OnDeleteListener {
    public void onDelete(int position);
}
