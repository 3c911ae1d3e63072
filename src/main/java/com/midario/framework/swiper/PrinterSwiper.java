/*
 * NewlandBluetoothSwiper variant that adds printing through the device's standard printer module
 * and reports itself as ME31_BLUETOOTH. Both print methods walk the same chain of deviceManager,
 * device and printer, returning false at the first null, and print only when the printer status is
 * NORMAL.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.graphics.Bitmap;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;

import java.util.concurrent.TimeUnit;

class PrinterSwiper extends NewlandBluetoothSwiper {

	public PrinterSwiper(Context context, String address) {
		super(context, address);
	}

	@Override
	public boolean printBitmap(int stage, Bitmap image) {

		if (deviceManager == null) {
			return false;
		}

		Device device = deviceManager.getDevice();
		if (device == null) {
			return false;
		}

		Printer printer = device.getStandardModule(ModuleType.COMMON_PRINTER);
		if (printer == null) {
			return false;
		}

		PrinterStatus status = printer.getStatus();
		// Any status other than NORMAL returns false without printing; init runs before every
		// print.
		if (PrinterStatus.NORMAL == status) {

			printer.init();

			// Waits up to 30 seconds; true only means this call returned.
			printer.print(image, 30, TimeUnit.SECONDS);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public boolean printString(String ksn) {

		if (deviceManager == null) {
			return false;
		}

		Device device = deviceManager.getDevice();
		if (device == null) {
			return false;
		}

		Printer printer = device.getStandardModule(ModuleType.COMMON_PRINTER);
		if (printer == null) {
			return false;
		}

		PrinterStatus status = printer.getStatus();
		if (PrinterStatus.NORMAL == status) {

			printer.init();

			printer.print(ksn, 30, TimeUnit.SECONDS);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public SwiperType getType() {
		return SwiperType.ME31_BLUETOOTH;
	}

}
