/*
 * Callback interface that receives a selected item's position.
 */
package com.midario.card.ui;

public interface ItemSelectListener {
	public void onItemSelected(int position);
}
