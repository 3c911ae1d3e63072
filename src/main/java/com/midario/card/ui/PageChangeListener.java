/*
 * Callback that receives the index of the page now shown; PopupPageListener implements it.
 */
package com.midario.card.ui;

public interface PageChangeListener {
	public void onPageChanged(int currentPage);
}
