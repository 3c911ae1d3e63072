/*
 * Forwards gallery page changes to the owning AdPopup's indicator, but only when there is more
 * than one banner. items must be non-null, since its length is read.
 */
package com.midario.card.ui;

import com.midario.zztong.hp.model.Banner;

 class PopupPageListener implements PageChangeListener {
	 final AdPopup popup;
	 final Banner[] items;
	    PopupPageListener(AdPopup popup, Banner[] items) {
		super();
		this.popup = popup;
		this.items = items;
	}
	@Override
	public void onPageChanged(int currentPage) {
		if (popup.indicator != null && items.length>1) {
			popup.indicator.setCurrentPage(currentPage);
		}

	}
	
}
