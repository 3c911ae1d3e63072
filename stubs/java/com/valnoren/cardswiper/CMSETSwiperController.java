// Stand-in for the vendor CMSET audio-jack reader controller (CMSETSwiperController and its
// CMSETSwiperListener): only the members the app calls. It acts as a reader holding the card of
// standin.TestCard, encrypts and MACs with the test keys and answers on its own thread.
package com.valnoren.cardswiper;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import standin.TestCard;

public class CMSETSwiperController {

	public interface CMSETSwiperListener {
		void onDecodecompleted(String formatID, HashMap<String, String> decodeData, boolean isIccCard);
		void onDecodeError();
		void onNoDeviceDetected();
		void onInterrupted();
		void onTimeout();
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onWaitingForICCard();
		void onDetectIcc(int cardType, ArrayList<String> result);
		void onEncryptedComleted(String decodeData, HashMap<String, String> extrInfo);
		void onError(int errorCode, String errorMessage);
		void onDetectINValidICCard();
		void onGetEncDataComplete(String data);
		void onGetKSNCompleted(String data);
		void onICCTransComplete(int responseStatus, byte[] data, byte[] nextScript);
		void onGetMACComplete(String macData);
		void onGetPanComplete(String panlen, String panData, String expiryData, boolean isHaveValid);
		void onGetTransLogComplete(String transData, int maxTimes, String usedTimes);
		void onGetBalanceComplete(String success, String balance);
		void onDeviceLowPower(String power);
		void onWaitingForCardSwipe();
		void onWaitingForCryptoData();
		void onWaitingForDevice();
	}

	private static CMSETSwiperController instance;

	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private Handler handler;
	private CMSETSwiperListener listener;
	private volatile boolean present;
	private volatile boolean busy;
	private volatile boolean stopped;

	public static synchronized CMSETSwiperController getInstance(Context context) {
		if (instance == null) {
			instance = new CMSETSwiperController();
		}
		return instance;
	}

	public void initListener(Handler handler, CMSETSwiperListener listener) {
		this.handler = handler;
		this.listener = listener;
	}

	private void answer(final Runnable r) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				TestCard.pause();
				if (listener == null) {
					return;
				}
				if (handler != null) {
					handler.post(r);
				} else {
					r.run();
				}
			}
		});
	}

	public void connectCSwiper() {
		present = true;
		answer(new Runnable() {
			public void run() {
				listener.onDevicePlugged();
			}
		});
	}

	public void releaseCSwiper() {
		present = false;
		busy = false;
		answer(new Runnable() {
			public void run() {
				listener.onDeviceUnplugged();
			}
		});
	}

	public void stopCSwiper() {
		stopped = true;
		busy = false;
	}

	public boolean isDevicePresent() {
		return present;
	}

	public boolean checkICCSwiperState() {
		return present && !busy;
	}

	public void setDetectTimeout(int ms) {
	}

	public void setTimeout(int ms) {
	}

	public int startCSwiper(HashMap<String, String> data) {
		if (!present) {
			return -1;
		}
		busy = true;
		stopped = false;
		answer(new Runnable() {
			public void run() {
				if (stopped) {
					return;
				}
				if (!TestCard.inserted()) {
					listener.onWaitingForCardSwipe();
					busy = false;
					listener.onDecodecompleted("0", cardData(false), false);
					return;
				}
				listener.onWaitingForICCard();
				String apps = TestCard.get("card.apps", "");
				if (apps.contains(",")) {
					busy = false;
					listener.onDetectIcc(2, new ArrayList<String>(Arrays.asList(apps.split(","))));
				} else {
					listener.onDetectIcc(1, null);
					readIc();
				}
			}
		});
		return 0;
	}

	private void readIc() {
		answer(new Runnable() {
			public void run() {
				busy = false;
				if (!stopped) {
					listener.onDecodecompleted("0", cardData(true), true);
				}
			}
		});
	}

	private HashMap<String, String> cardData(boolean ic) {
		HashMap<String, String> m = new HashMap<String, String>();
		byte[] session = new byte[16];
		new java.util.Random().nextBytes(session);
		m.put("pan", TestCard.pan());
		m.put("expireDate", TestCard.expiry());
		m.put("serviceCode", TestCard.serviceCode());
		m.put("transaction_track2Data", TestCard.track2().replace('=', 'D'));
		m.put("transaction_dynamicKeyData", TestCard.hex(TestCard.encrypt(TestCard.dataKey(), session)));
		if (ic) {
			m.put("transaction_ICNumber", TestCard.sequence());
			m.put("transaction_DCData", TestCard.tlv(TestCard.emvData("000000000000", "00")));
		}
		return m;
	}

	public void startWait_ICCData_Timer() {
	}

	public int startICCTrans(int index) {
		busy = true;
		readIc();
		return 0;
	}

	public int encryptData(final HashMap<String, String> data, int keyIndex) {
		answer(new Runnable() {
			public void run() {
				HashMap<String, String> out = new HashMap<String, String>();
				for (Map.Entry<String, String> e : data.entrySet()) {
					out.put(e.getKey(), TestCard.hex(TestCard.encrypt(TestCard.dataKey(), e.getValue().getBytes())));
				}
				listener.onEncryptedComleted(TestCard.pan(), out);
			}
		});
		return 0;
	}

	public int encryptDataEx(final String hexData, String ksn, final int encMode, int macMode) {
		answer(new Runnable() {
			public void run() {
				byte[] key = encMode == 14 ? TestCard.pinKey() : TestCard.dataKey();
				listener.onGetEncDataComplete(TestCard.hex(TestCard.encrypt(key, TestCard.hex(hexData))));
			}
		});
		return 0;
	}

	public int getMAC(final String macData, String macKsn) {
		answer(new Runnable() {
			public void run() {
				listener.onGetMACComplete(TestCard.hex(TestCard.mac(TestCard.hex(macData))));
			}
		});
		return 0;
	}

	public int getPan() {
		answer(new Runnable() {
			public void run() {
				String pan = TestCard.pan();
				listener.onGetPanComplete(String.valueOf(pan.length()), pan, TestCard.expiry(), true);
			}
		});
		return 0;
	}

	public void getCSN() {
		answer(new Runnable() {
			public void run() {
				listener.onGetKSNCompleted(TestCard.csn());
			}
		});
	}

	public void getBalance() {
		answer(new Runnable() {
			public void run() {
				listener.onGetBalanceComplete("0", TestCard.get("card.balance", "0.00"));
			}
		});
	}

	public void getTranslog2() {
		answer(new Runnable() {
			public void run() {
				listener.onGetTransLogComplete("", 10, "0");
			}
		});
	}

	public String getBattery() {
		return TestCard.get("device.battery", "100");
	}

	public int getHwVersion() {
		return Integer.parseInt(TestCard.get("device.hw", "1"));
	}

	public int getSfVersion() {
		return Integer.parseInt(TestCard.get("device.sw", "1"));
	}

	public int sendOnlineProcessResult(final String data) {
		answer(new Runnable() {
			public void run() {
				Map<String, String> tlv = new LinkedHashMap<String, String>();
				tlv.put("8A", data.length() >= 4 ? data.substring(0, 4) : "3030");
				byte[] result = TestCard.hex(TestCard.tlv(tlv));
				listener.onICCTransComplete(0, result, null);
			}
		});
		return 0;
	}
}
