// Stand-in for the Newland reader SDK's Printer (com.newland.mtype.module.common.printer, not in the tree): the reader's printer; what it prints is recorded as text
// (standin.TestCard.printed()).
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

public class Printer {
	public void init() {
	}

	public PrinterStatus getStatus() {
		return PrinterStatus.NORMAL;
	}

	public void print(String text, long timeout, TimeUnit unit) {
		TestCard.print(text);
	}

	public void print(Bitmap image, long timeout, TimeUnit unit) {
		TestCard.print("[image " + image.getWidth() + "x" + image.getHeight() + "]");
	}
}
