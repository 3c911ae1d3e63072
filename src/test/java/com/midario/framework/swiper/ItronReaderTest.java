/*
 * Reads one swiped card over a Bluetooth socket. The test grants the connect permission, switches
 * the adapter on and opens an RFCOMM socket to the reader address. It then attaches
 * ItronReaderDevice to that socket's Robolectric streams and hands the type and address to
 * ReaderDrive.read, which drives and checks the whole read.
 */
package com.midario.framework.swiper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.UUID;

import standin.ItronReaderDevice;

/** A card read through SwiperFactory with the Itron I21B, the stand-in device on the Bluetooth socket. */
@RunWith(RobolectricTestRunner.class)
public class ItronReaderTest {

	@Test
	public void i21bReadsSwipedCard() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		String address = "00:11:22:33:44:77";
		BluetoothSocket socket = adapter.getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		ShadowBluetoothSocket shadow = shadowOf(socket);
		// Started before ReaderDrive.read, so the socket already has a reader at its far end when
		// the swiper connects.
		new ItronReaderDevice(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder()).start();
		ReaderDrive.read(SwiperType.I21B_BLUETOOTH, address);
	}
}
