/*
 * Serializes a display request into a frame. The frame is 0x1B 0x04, the page, the display mode,
 * alignment and zoom codes, a two-byte big-endian length, and then the data. The constructor is
 * protected, so subclasses fill the fields.
 */
package com.landicorp.card.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class DisplayCommand implements Serializable {
	protected DisplayMode displayMode;
	protected Alignment alignment;
	protected ZoomMode zoomMode;
	protected byte page;
	protected byte[] data;

	protected DisplayCommand() {
	}

	/**
	 * displayMode, alignment, zoomMode and data must all be set, or this throws. Example: 300 data
	 * bytes give the length bytes 0x01 0x2C.
	 */
	public byte[] toBytes() {
		ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
		arrayOutputStream.write(0x1B);
		arrayOutputStream.write(0x04);
		arrayOutputStream.write(page);
		arrayOutputStream.write(displayMode.getCode());
		arrayOutputStream.write(alignment.getCode());
		arrayOutputStream.write(zoomMode.getCode());
		// two-byte big-endian data length
		arrayOutputStream.write((byte)(data.length/256));
		arrayOutputStream.write((byte)(data.length%256));
		// write(byte[]) is inherited from OutputStream and declares IOException, so the try is
		// needed to compile. The in-memory stream does not raise it.
		try {
			arrayOutputStream.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return arrayOutputStream.toByteArray();
	}
}
