/*
 * Adds on-screen display to the Bluetooth swiper. Each print method builds a list of display
 * commands, either a text line at double zoom, a JBIG-compressed scaled bitmap, or both, and sends
 * it through the inherited reader. Each method returns false without sending when reader or any
 * argument is null. Otherwise it returns true as soon as transmitList is called, so true does not
 * mean the screen changed; the callbacks it passes have empty handlers.
 */
package com.midario.framework.swiper.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;

import com.midario.framework.swiper.SwiperType;
import com.midario.zztong.hp.util.CardImages;
import com.landicorp.android.mposcomm.bitmap.JBigUtil;
import com.landicorp.card.protocol.PageDisplayCommand;
import com.landicorp.card.protocol.DisplayCommand;
import com.landicorp.card.protocol.Alignment;
import com.landicorp.card.protocol.ZoomMode;
import com.landicorp.card.protocol.TextDisplayCommand;

import java.util.ArrayList;

public class ExtendedSwiper extends BluetoothSwiper {

	public ExtendedSwiper(Context context, String decoderName) {

		super(context, decoderName);
	}

	@Override
	public boolean printBitmap(int index, Bitmap bitmap) {
		if (reader == null || bitmap == null) {
			return false;
		}

		final ArrayList<DisplayCommand> commands = new ArrayList<DisplayCommand>();
		// When the image is shown alone, it is scaled to 320 by 240 before JBIG compression.
		commands.add(new PageDisplayCommand(Alignment.MID, (byte) 1, JBigUtil
				.compress(CardImages.scaleBitmap(bitmap, 320.0, 240.0))));

		// The result of the send is not passed back, because ScreenImageCallback does nothing with
		// it.
		reader.transmitList(1, commands, 30, new ScreenImageCallback(this));
		return true;
	}

	@Override
	public boolean printString(String KSN) {
		if (reader == null || KSN == null) {
			return false;
		}

		final ArrayList<DisplayCommand> commands = new ArrayList<DisplayCommand>();
		commands.add(new TextDisplayCommand(Alignment.LEFT, ZoomMode.ZOME2X2,
				(byte) 1, KSN));

		reader.transmitList(1, commands, 30, new ScreenTextCallback(this));
		return true;
	}

	@Override
	public boolean printStringAndBitmap(String KSN, Bitmap bitmap) {
		if (reader == null || KSN == null || bitmap == null) {
			return false;
		}

		final ArrayList<DisplayCommand> commands = new ArrayList<DisplayCommand>();

		// The text command is added first, so it comes ahead of the image in the list sent to the
		// reader.
		commands.add(new TextDisplayCommand(Alignment.LEFT, ZoomMode.ZOME2X2,
				(byte) 1, KSN));

		// Alongside text, the image is scaled to 240 by 100 instead of the 320 by 240 that
		// printBitmap uses.
		commands.add(new PageDisplayCommand(Alignment.MID, (byte) 1, JBigUtil
				.compress(CardImages.scaleBitmap(bitmap, 240.0, 100.0))));
		reader.transmitList(1, commands, 30, new ScreenTextImageCallback(this));
		return true;
	}

	@Override
	public SwiperType getType() {

		// Callers can use this to tell this subclass apart by its swiper type.
		return SwiperType.M36_BLUETOOTH;
	}
}
