/*
 * Builds a display command in electronic-signature cache mode with normal zoom, for a page from 0
 * to 4.
 */
package com.landicorp.card.protocol;

public class PageDisplayCommand extends DisplayCommand{
	public PageDisplayCommand(Alignment alignment, byte page, byte[] data) {
		super();
		// Pages outside 0 to 4 are rejected before any field is set.
		if(page < 0 || page > 4){
			throw new IllegalArgumentException("Wrong Page, Page Scope : 0 ~ 4");
		}
		this.displayMode = DisplayMode.ELEC_SIGN_CACHE;
		this.alignment = alignment;
		this.zoomMode = ZoomMode.NORMAL;
		this.page = page;
		this.data = data;
	}
}
