// Stand-in for the Newland reader SDK's PinInput (com.newland.mtype.module.common.pin, not in the tree): the PIN pad and key module. The PIN "typed" on the pad is standin.card.pin (empty:
// the user cancels); blocks are ANSI X9.8 under the test PIN key, data 3DES-ECB under the test data
// key, MACs X9.19 under the test MAC key.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

public class PinInput {

	private volatile boolean cancelled;

	private static byte[] pinBlock(String pin, String account) {
		return TestCard.pinBlock(pin, account == null ? "" : account);
	}

	public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manage, AccountInputType inputType,
			String account, int maxLength, byte[] padding, boolean shortcut, String message, long timeout,
			TimeUnit unit) {
		cancelled = false;
		TestCard.pause();
		String pin = TestCard.pin();
		if (cancelled || pin.length() == 0) {
			return null;
		}
		return new PinInputEvent(PinInputEvent.State.SUCCESS, null, pinBlock(pin, account));
	}

	public void startStandardPinInput(final WorkingKey key, final PinManageType manage,
			final AccountInputType inputType, final String account, final int maxLength, final byte[] padding,
			final boolean shortcut, final String message, final long timeout, final TimeUnit unit,
			final DeviceEventListener<PinInputEvent> listener) {
		cancelled = false;
		TestCard.later(new Runnable() {
			public void run() {
				String pin = TestCard.pin();
				PinInputEvent event;
				if (cancelled || pin.length() == 0) {
					event = new PinInputEvent(PinInputEvent.State.USER_CANCELED, null, null);
				} else {
					event = new PinInputEvent(PinInputEvent.State.SUCCESS, null, pinBlock(pin, account));
				}
				listener.onEvent(event, listener.getUIHandler());
			}
		});
	}

	/** The PIN comes from the caller as text. */
	public PinInputEvent startPinInputWithoutKeyboard(WorkingKey key, PinManageType manage,
			AccountInputType inputType, String account, byte[] accountBlock, int maxLength, byte[] padding,
			byte[] pin) {
		return new PinInputEvent(PinInputEvent.State.SUCCESS, null, pinBlock(new String(pin), account));
	}

	public void cancelPinInput() {
		cancelled = true;
	}

	public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
		return TestCard.encrypt(TestCard.dataKey(), data);
	}

	public byte[] calcMac(MacAlgorithm algorithm, PinManageType manage, WorkingKey key, byte[] data) {
		return TestCard.mac(data);
	}
}
