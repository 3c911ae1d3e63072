package com.landicorp.card.protocol;

import java.io.UnsupportedEncodingException;

public class TextDisplayCommand extends DisplayCommand {
	/**
	 * The text goes out in GBK, the reader's character set, in text mode.
	 */
	public TextDisplayCommand(Alignment alignment, ZoomMode zoomMode, byte page, String text) {
		super();
		this.displayMode = DisplayMode.TEXT;
		this.alignment = alignment;
		this.zoomMode = zoomMode;
		this.page = page;
		try {
			this.data = text.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			this.data = text.getBytes();
		}
	}
}
