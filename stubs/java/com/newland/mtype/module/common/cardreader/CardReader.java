// Stand-in for the Newland reader SDK's CardReader (com.newland.mtype.module.common.cardreader, not in the tree): waits for a card. standin.TestCard's mode says what comes: a swiped card
// (COMMON_SWIPER), an inserted one (COMMON_ICCARD), a tapped one (COMMON_NCCARD) or none (time-out);
// the event arrives from another thread.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

public class CardReader {

	private volatile DeviceEventListener<OpenCardReaderEvent> pending;

	static ModuleType moduleOfCard() {
		String mode = TestCard.mode();
		if ("swipe".equals(mode)) {
			return ModuleType.COMMON_SWIPER;
		} else if ("insert".equals(mode)) {
			return ModuleType.COMMON_ICCARD;
		} else if ("tap".equals(mode)) {
			return ModuleType.COMMON_NCCARD;
		}
		return null;
	}

	public void openCardReader(String message, final ModuleType[] types, long timeout, TimeUnit unit,
			final DeviceEventListener<OpenCardReaderEvent> listener) {
		pending = listener;
		TestCard.later(new Runnable() {
			public void run() {
				ModuleType card = moduleOfCard();
				OpenCardReaderEvent event = null;
				for (ModuleType t : types) {
					if (t == card) {
						event = new OpenCardReaderEvent(OpenCardReaderEvent.State.SUCCESS, null, new ModuleType[] {card});
					}
				}
				if (event == null) {
					event = new OpenCardReaderEvent(OpenCardReaderEvent.State.FAILED,
							new ProcessTimeoutException("no card"), null);
				}
				deliver(listener, event);
			}
		});
	}

	private void deliver(DeviceEventListener<OpenCardReaderEvent> listener, OpenCardReaderEvent event) {
		synchronized (this) {
			if (pending != listener) {
				return;
			}
			pending = null;
		}
		listener.onEvent(event, listener.getUIHandler());
	}

	public void cancelCardRead() {
		DeviceEventListener<OpenCardReaderEvent> listener = pending;
		if (listener != null) {
			deliver(listener, new OpenCardReaderEvent(OpenCardReaderEvent.State.USER_CANCELED, null, null));
		}
	}

	public void closeCardReader() {
		pending = null;
	}
}
