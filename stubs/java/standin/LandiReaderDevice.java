// Stand-in for the M35/M36 Bluetooth card reader device (no vendor code): the far end of the
// com.landicorp driver's socket. It speaks the driver's link frame (02 type fn16 len16 data LRC 03,
// ACKs numbered frame+1) and answers its APDU-style commands (FF ins p1 p2 Lc data Le; reply data
// SW1 SW2) with the card of standin.TestCard: serial and key data, card type, PAN, encrypted track,
// the PIN entered on its keypad as a PIN block, data encrypted under the session key of the loaded
// random, MACs, and the EMV steps of a chip card. Wire it to a socket's streams (in Robolectric, a
// shadowed BluetoothSocket's output sink and input feeder) and start it.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LandiReaderDevice extends Thread {
	private static final int SW_OK = 0x9000;
	private static final int SW_NOT_SUPPORTED = 0x8E03;
	private static final int SW_TIMEOUT = 0x8E10;

	private final InputStream in;
	private final OutputStream out;
	private volatile boolean stopped;

	private int frameNumber = 0x0100;
	private byte[] lastFrame;
	private byte[] random = new byte[0];
	private String amount = "000000000000";
	private String transType = "00";
	private final Map<Integer, List<String>> dols = new LinkedHashMap<Integer, List<String>>();
	private LinkedHashMap<String, String> emv;

	/** Commands seen, as "INS P1 P2" hex, for checks. */
	public final List<String> commands = new ArrayList<String>();

	/** What the screen showed: the texts, and "image:" with the size of each JBIG image. */
	public final List<String> displayed = new ArrayList<String>();

	public LandiReaderDevice(InputStream fromApp, OutputStream toApp) {
		super("standin-landi");
		setDaemon(true);
		this.in = fromApp;
		this.out = toApp;
	}

	public void shutdown() {
		stopped = true;
		interrupt();
	}

	@Override
	public void run() {
		try {
			while (!stopped) {
				int b = read();
				if (b < 0) {
					return;
				}
				if (b != 0x02) {
					continue;
				}
				int type = read();
				int fn = (read() << 8) | read();
				int len = (read() << 8) | read();
				byte[] data = new byte[len];
				for (int i = 0; i < len; i++) {
					data[i] = (byte) read();
				}
				int lrc = read();
				int etx = read();
				int x = type ^ (fn >> 8) ^ (fn & 0xff) ^ (len >> 8) ^ (len & 0xff);
				for (byte d : data) {
					x ^= d;
				}
				if ((x & 0xff) != lrc || etx != 0x03) {
					frame('N', fn + 1, new byte[0]);
					continue;
				}
				onFrame(type, fn, data);
			}
		} catch (IOException e) {
			// link closed
		}
	}

	// A pipe whose last writer thread ended reports "Pipe broken" / "Write end dead" until the next
	// writer comes; only a closed pipe ends the device.
	private int read() throws IOException {
		while (true) {
			try {
				int b = in.read();
				if (b < 0) {
					throw new IOException("closed");
				}
				return b;
			} catch (IOException e) {
				String m = String.valueOf(e.getMessage());
				if (stopped || !(m.contains("Pipe broken") || m.contains("Write end dead"))) {
					throw e;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException ie) {
					throw new IOException("stopped");
				}
			}
		}
	}

	private void onFrame(int type, int fn, byte[] data) throws IOException {
		switch (type) {
		case 'P':
			frame('A', fn + 1, new byte[0]);
			break;
		case 'D':
			frame('A', fn + 1, new byte[0]);
			byte[] reply = apdu(data);
			frame('D', nextNumber(), reply);
			break;
		case 'C':
		case 'S':
			frame(type, nextNumber(), new byte[0]);
			break;
		case 'N':
			if (lastFrame != null) {
				write(lastFrame);
			}
			break;
		default:
			// 'A' acknowledges our frame
			break;
		}
	}

	private int nextNumber() {
		int n = frameNumber;
		frameNumber = (frameNumber + 8) & 0xffff;
		return n;
	}

	private void frame(int type, int fn, byte[] data) throws IOException {
		ByteArrayOutputStream f = new ByteArrayOutputStream();
		f.write(0x02);
		f.write(type);
		f.write(fn >> 8);
		f.write(fn);
		f.write(data.length >> 8);
		f.write(data.length);
		f.write(data, 0, data.length);
		int x = type ^ ((fn >> 8) & 0xff) ^ (fn & 0xff) ^ (data.length >> 8) ^ (data.length & 0xff);
		for (byte d : data) {
			x ^= d;
		}
		f.write(x);
		f.write(0x03);
		byte[] bytes = f.toByteArray();
		if (type == 'D') {
			lastFrame = bytes;
		}
		write(bytes);
	}

	private synchronized void write(byte[] bytes) throws IOException {
		out.write(bytes);
		out.flush();
	}

	// ---- commands ----

	private byte[] apdu(byte[] cmd) {
		if (cmd.length < 4) {
			return sw(SW_NOT_SUPPORTED);
		}
		int ins = cmd[1] & 0xff;
		int p1 = cmd[2] & 0xff;
		int p2 = cmd[3] & 0xff;
		byte[] data = new byte[0];
		if (cmd.length > 5) {
			int lc = cmd[4] & 0xff;
			int off = 5;
			if (lc == 0 && cmd.length > 7) {
				lc = ((cmd[5] & 0xff) << 8) | (cmd[6] & 0xff);
				off = 7;
			}
			data = new byte[Math.min(lc, cmd.length - off)];
			System.arraycopy(cmd, off, data, 0, data.length);
		}
		commands.add(String.format(Locale.US, "%02X %02X %02X", ins, p1, p2));
		TestCard.pause();
		if (ins == 0x8A && p1 == 0x06) {
			// P2 is the entry count
			p2 = 0;
		}
		try {
			switch ((ins << 16) | (p1 << 8) | p2) {
			case 0x000501:
				return deviceInfo(data);
			case 0x8A01F1:
				return loadRandom(data);
			case 0x010100:
				return searchCard(data);
			case 0x8A0500:
				return ok(tlv("FF03", TestCard.pan().getBytes("US-ASCII")));
			case 0x8A0401:
				return readTracks();
			case 0x8A0300:
				return pinEntry(data);
			case 0x8A0600:
				return encrypt(data);
			case 0x8A0200:
				return mac(data);
			case 0x810700:
				return setDol(data);
			case 0x811000:
				return startEmv(data);
			case 0x811200:
				return cardData();
			case 0x811300:
				return online();
			case 0x811401:
				return complete(data);
			case 0x0B0300:
				return display(data);
			default:
				return sw(SW_NOT_SUPPORTED);
			}
		} catch (IOException e) {
			return sw(SW_NOT_SUPPORTED);
		}
	}

	// requested tags come as a run of two-byte tags: FF02 firmware, FF2D model, FF78 serial, FF40
	// key data
	private byte[] deviceInfo(byte[] tags) throws IOException {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		for (int i = 0; i + 1 < tags.length; i += 2) {
			String tag = TestCard.hex(new byte[] {tags[i], tags[i + 1]});
			if ("FF78".equals(tag)) {
				r.write(tlv(tag, TestCard.csn().getBytes("US-ASCII")));
			} else if ("FF40".equals(tag)) {
				r.write(tlv(tag, TestCard.hex(TestCard.ksn())));
			} else if ("FF2D".equals(tag)) {
				r.write(tlv(tag, TestCard.get("device.model", "M35").getBytes("US-ASCII")));
			} else if ("FF02".equals(tag)) {
				r.write(tlv(tag, TestCard.get("device.firmware", "1.0.0").getBytes("US-ASCII")));
			}
		}
		return ok(r.toByteArray());
	}

	// data: class byte, instruction byte, then the random number
	private byte[] loadRandom(byte[] data) {
		if (data.length < 2) {
			return sw(SW_NOT_SUPPORTED);
		}
		random = new byte[data.length - 2];
		System.arraycopy(data, 2, random, 0, random.length);
		return sw(SW_OK);
	}

	private byte[] searchCard(byte[] data) {
		Map<String, byte[]> t = parse(data);
		if (t.get("9F02") != null && t.get("9F02").length > 0) {
			amount = pad12(TestCard.hex(t.get("9F02")));
		}
		String mode = TestCard.mode();
		if ("swipe".equals(mode)) {
			return ok(tlv("FF4E", new byte[] {1}));
		}
		if ("insert".equals(mode)) {
			return ok(tlv("FF4E", new byte[] {2}));
		}
		return sw(SW_TIMEOUT);
	}

	private byte[] readTracks() throws IOException {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(tlv("FF24", TestCard.encryptTrack(TestCard.track2(), random)));
		if (TestCard.track3().length() > 0) {
			r.write(tlv("FF25", TestCard.encryptTrack(TestCard.track3(), random)));
		}
		return ok(r.toByteArray());
	}

	// FF12: display commands 1B 04 page mode alignment zoom len16 data (mode 0 text in GBK, 2 a
	// JBIG image)
	private byte[] display(byte[] data) throws IOException {
		byte[] pages = parse(data).get("FF12");
		if (pages == null) {
			return sw(SW_NOT_SUPPORTED);
		}
		int i = 0;
		while (i + 8 <= pages.length && pages[i] == 0x1B && pages[i + 1] == 0x04) {
			int mode = pages[i + 3];
			int len = ((pages[i + 6] & 0xff) << 8) | (pages[i + 7] & 0xff);
			len = Math.min(len, pages.length - i - 8);
			if (mode == 0) {
				displayed.add(new String(pages, i + 8, len, "GBK"));
			} else {
				displayed.add("image:" + len);
			}
			i += 8 + len;
		}
		return sw(SW_OK);
	}

	// FF18 may carry the account (16 BCD digits); otherwise the card's PAN goes into the block.
	// No PIN entered gives an all-F block.
	private byte[] pinEntry(byte[] data) {
		Map<String, byte[]> t = parse(data);
		String pan = TestCard.pan();
		if (t.get("FF18") != null) {
			pan = TestCard.hex(t.get("FF18"));
		}
		String pin = TestCard.pin();
		byte[] block = pin.length() == 0 ? TestCard.hex("FFFFFFFFFFFFFFFF") : TestCard.pinBlock(pin, pan);
		return ok(tlv("FF07", block));
	}

	// entries: tag byte, length byte, value; each value comes back encrypted under the session key
	private byte[] encrypt(byte[] data) {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		int i = 0;
		while (i + 1 < data.length) {
			int tag = data[i] & 0xff;
			int len = data[i + 1] & 0xff;
			byte[] value = new byte[Math.min(len, data.length - i - 2)];
			System.arraycopy(data, i + 2, value, 0, value.length);
			i += 2 + len;
			byte[] enc = TestCard.encrypt(TestCard.sessionKey(random), value);
			r.write(tag);
			if (enc.length > 0x7f) {
				r.write(0x81);
			}
			r.write(enc.length);
			r.write(enc, 0, enc.length);
		}
		return ok(r.toByteArray());
	}

	private byte[] mac(byte[] data) {
		byte[] block = parse(data).get("FF10");
		if (block == null) {
			return sw(SW_NOT_SUPPORTED);
		}
		return ok(tlv("FF0E", TestCard.mac(block)));
	}

	// FF55 DOL type, FF56 count byte and the two- or one-byte tags
	private byte[] setDol(byte[] data) {
		Map<String, byte[]> t = parse(data);
		byte[] type = t.get("FF55");
		byte[] list = t.get("FF56");
		if (type == null || list == null || list.length == 0) {
			return sw(SW_NOT_SUPPORTED);
		}
		List<String> tags = new ArrayList<String>();
		int i = 1;
		while (i < list.length) {
			int n = (list[i] & 0x1f) == 0x1f ? 2 : 1;
			byte[] tag = new byte[Math.min(n, list.length - i)];
			System.arraycopy(list, i, tag, 0, tag.length);
			tags.add(TestCard.hex(tag));
			i += n;
		}
		dols.put(type[0] & 0xff, tags);
		return sw(SW_OK);
	}

	private byte[] startEmv(byte[] data) {
		Map<String, byte[]> t = parse(data);
		if (t.get("9F02") != null) {
			amount = pad12(TestCard.hex(t.get("9F02")));
		}
		if (t.get("9C") != null) {
			transType = TestCard.hex(t.get("9C"));
		}
		if (!TestCard.inserted()) {
			return ok(tlv("FF71", new byte[] {(byte) 0xFE}));
		}
		emv = TestCard.emvData(amount, transType);
		return ok(tlv("FF71", new byte[] {(byte) 0xA0}));
	}

	private byte[] cardData() throws IOException {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(tlv("FF71", new byte[] {(byte) 0xA0}));
		r.write(tlv("FF6C", new byte[] {1}));
		r.write(tlv("FF03", TestCard.pan().getBytes("US-ASCII")));
		r.write(tlv("57", TestCard.packTrack(TestCard.track2())));
		r.write(tlv("5F34", TestCard.sequence().getBytes("US-ASCII")));
		r.write(tlv("5F24", (TestCard.expiry() + "31").getBytes("US-ASCII")));
		return ok(r.toByteArray());
	}

	// online request: the ONLINE DOL (type 1) data of the card
	private byte[] online() throws IOException {
		if (emv == null) {
			emv = TestCard.emvData(amount, transType);
		}
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(tlv("FF71", new byte[] {0x02}));
		r.write(tlv("FF56", TestCard.concat(new byte[] {0}, dolData(1))));
		return ok(r.toByteArray());
	}

	// the issuer answered: approve when 8A is "00", with the RESPONSE DOL (type 2) data
	private byte[] complete(byte[] data) throws IOException {
		Map<String, byte[]> t = parse(data);
		byte[] arc = t.get("8A");
		boolean approved = arc != null && "3030".equals(TestCard.hex(arc));
		if (emv == null) {
			emv = TestCard.emvData(amount, transType);
		}
		emv.put("8A", arc == null ? "" : TestCard.hex(arc));
		emv.put("9F27", approved ? "40" : "00");
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		r.write(tlv("FF71", new byte[] {(byte) (approved ? 0x00 : 0x01)}));
		r.write(tlv("FF56", TestCard.concat(new byte[] {0}, dolData(2))));
		return ok(r.toByteArray());
	}

	private byte[] dolData(int type) {
		List<String> tags = dols.get(type);
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		if (tags == null) {
			m.putAll(emv);
		} else {
			for (String tag : tags) {
				String v = emv.get(tag);
				if (v == null && "9F21".equals(tag)) {
					v = new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
				}
				if (v != null) {
					m.put(tag, v);
				}
			}
		}
		return TestCard.hex(TestCard.tlv(m));
	}

	// ---- TLV ----

	private static byte[] ok(byte[] data) {
		return TestCard.concat(data, new byte[] {(byte) 0x90, 0x00});
	}

	private static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static String pad12(String digits) {
		while (digits.length() < 12) {
			digits = "0" + digits;
		}
		return digits;
	}

	private static byte[] tlv(String tag, byte[] value) {
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		byte[] t = TestCard.hex(tag);
		r.write(t, 0, t.length);
		if (value.length > 0xff) {
			r.write(0x82);
			r.write(value.length >> 8);
			r.write(value.length);
		} else if (value.length > 0x7f) {
			r.write(0x81);
			r.write(value.length);
		} else {
			r.write(value.length);
		}
		r.write(value, 0, value.length);
		return r.toByteArray();
	}

	private static Map<String, byte[]> parse(byte[] data) {
		Map<String, byte[]> m = new LinkedHashMap<String, byte[]>();
		ByteArrayInputStream s = new ByteArrayInputStream(data);
		while (s.available() > 0) {
			int first = s.read();
			ByteArrayOutputStream tag = new ByteArrayOutputStream();
			tag.write(first);
			if ((first & 0x1f) == 0x1f) {
				int b;
				do {
					b = s.read();
					if (b < 0) {
						return m;
					}
					tag.write(b);
				} while ((b & 0x80) != 0);
			}
			int len = s.read();
			if (len < 0) {
				return m;
			}
			if ((len & 0x80) != 0) {
				int n = len & 0x7f;
				len = 0;
				for (int i = 0; i < n; i++) {
					len = (len << 8) | s.read();
				}
			}
			byte[] v = new byte[Math.min(len, s.available())];
			s.read(v, 0, v.length);
			m.put(TestCard.hex(tag.toByteArray()), v);
		}
		return m;
	}
}
