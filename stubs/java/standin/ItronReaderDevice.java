// Stand-in for the Itron I21B card reader device (no vendor code): the far end of the reader's
// serial link, speaking the frame of com.b (requests 4D len16 payload XOR, replies 6D len16 payload
// XOR; payload 32 class instruction [result] len16 data). It holds the card of standin.TestCard and
// encrypts and MACs with the test keys. Wire it to a socket's streams (in Robolectric, a shadowed
// BluetoothSocket's output sink and input feeder) and start it.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class ItronReaderDevice extends Thread {

	private final DataInputStream in;
	private final OutputStream out;
	private byte[] lastTrack = new byte[0];

	public ItronReaderDevice(InputStream fromApp, OutputStream toApp) {
		super("standin-itron");
		setDaemon(true);
		this.in = new DataInputStream(fromApp);
		this.out = toApp;
	}

	@Override
	public void run() {
		try {
			while (true) {
				int head = in.read();
				if (head < 0) {
					return;
				}
				if (head != 0x4D) {
					continue;
				}
				int len = in.readUnsignedShort();
				byte[] payload = new byte[len];
				in.readFully(payload);
				int lrc = in.read();
				int x = 0x4D ^ (len >> 8) ^ (len & 0xff);
				for (byte b : payload) {
					x ^= b;
				}
				if ((x & 0xff) != lrc || len < 5) {
					continue;
				}
				handle(payload);
			}
		} catch (IOException e) {
			// link closed
		}
	}

	private void handle(byte[] p) throws IOException {
		int cls = p[1] & 0xff;
		int ins = p[2] & 0xff;
		int len = ((p[3] & 0xff) << 8) | (p[4] & 0xff);
		byte[] data = new byte[Math.min(len, p.length - 5)];
		System.arraycopy(p, 5, data, 0, data.length);
		TestCard.pause();
		if (cls == 0x01 && ins == 0x01) {
			byte[] serial = new byte[20];
			byte[] csn = TestCard.csn().getBytes("US-ASCII");
			java.util.Arrays.fill(serial, (byte) '0');
			System.arraycopy(csn, 0, serial, 0, Math.min(20, csn.length));
			reply(cls, ins, 0x00, TestCard.concat(serial, lastTrack, new byte[7]));
		} else if (cls == 0x02 && ins == 0x01) {
			transaction(data);
		} else if (cls == 0x02 && ins == 0x02) {
			int i = 3;
			i += 1 + (data[i] & 0xff);
			i += 1 + (data[i] & 0xff);
			int n = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
			byte[] macData = new byte[n];
			System.arraycopy(data, i + 2, macData, 0, n);
			reply(cls, ins, 0x00, TestCard.mac(macData));
		} else if (cls == 0x02 && ins == 0x03) {
			int i = 0;
			i += 1 + (data[i] & 0xff);
			int n = data[i] & 0xff;
			byte[] block = new byte[n];
			System.arraycopy(data, i + 1, block, 0, n);
			reply(cls, ins, 0x00, TestCard.encrypt(TestCard.pinKey(), block));
		} else if (cls == 0x02 && ins == 0x04) {
			int keyLen = data[1] & 0xff;
			byte[] plain = new byte[data.length - 2 - keyLen];
			System.arraycopy(data, 2 + keyLen, plain, 0, plain.length);
			reply(cls, ins, 0x00, TestCard.encrypt(TestCard.dataKey(), plain));
		} else {
			reply(cls, ins, 0xFF, new byte[0]);
		}
	}

	/** Acknowledges (0x80), then answers with the card, 0x84 first when a chip card is swiped. */
	private void transaction(byte[] data) throws IOException {
		int cfgLen = data[2] & 0xff;
		byte[] t = new byte[4];
		System.arraycopy(data, 3, t, 0, Math.min(4, cfgLen));
		reply(0x02, 0x01, 0x80, new byte[0]);
		String mode = TestCard.mode();
		TestCard.pause();
		if ("none".equals(mode)) {
			reply(0x02, 0x01, 0x01, new byte[0]);
			return;
		}
		boolean ic = !"swipe".equals(mode);
		if (!ic && TestCard.serviceCode().startsWith("2")) {
			reply(0x02, 0x01, 0x84, new byte[0]);
			TestCard.pause();
			ic = true;
		}
		byte[] random = new byte[8];
		new Random().nextBytes(random);
		String track2 = TestCard.track2();
		byte[] track = TestCard.encryptTrack(track2, random);
		lastTrack = track;

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(t, 0, 4);
		b.write(ic ? 0x01 : 0x00);
		b.write(track.length);
		b.write(track, 0, track.length);
		if ((t[3] & 0x02) != 0) {
			b.write(random.length);
			b.write(random, 0, random.length);
		}
		if ((t[0] & 0x80) != 0) {
			b.write(new byte[] {0, (byte) track.length, 0}, 0, 3);
		}
		if ((t[0] & 0x08) != 0) {
			b.write(new byte[] {0, (byte) track2.length(), 0}, 0, 3);
		}
		byte[] expiry = TestCard.hex(TestCard.expiry() + "0000");
		b.write(expiry, 0, 4);
		byte[] account = TestCard.pan().getBytes("US-ASCII");
		b.write(account.length);
		b.write(account, 0, account.length);
		if ((t[0] & 0x20) == 0) {
			String digits = TestCard.pan();
			String acct = digits.substring(Math.max(0, digits.length() - 13), digits.length() - 1);
			byte[] pan = TestCard.hex("0000" + acct);
			b.write(pan, 0, 8);
		}
		if (ic) {
			byte[] seq = TestCard.hex(TestCard.sequence().substring(TestCard.sequence().length() - 2));
			b.write(seq.length);
			b.write(seq, 0, seq.length);
			b.write(new byte[] {0, 0, 0}, 0, 3);
			byte[] f55 = TestCard.hex(TestCard.tlv(TestCard.emvData("000000000000", "00")));
			b.write(f55.length >> 8);
			b.write(f55.length & 0xff);
			b.write(f55, 0, f55.length);
		}
		byte[] ksn = TestCard.hex(TestCard.ksn());
		b.write(ksn.length);
		b.write(ksn, 0, ksn.length);
		if ((t[0] & 0x02) != 0) {
			byte[] mac = TestCard.mac(b.toByteArray());
			b.write(mac, 0, 8);
		}
		reply(0x02, 0x01, 0x00, b.toByteArray());
	}

	private synchronized void reply(int cls, int ins, int result, byte[] data) throws IOException {
		byte[] payload = new byte[6 + data.length];
		payload[0] = 0x32;
		payload[1] = (byte) cls;
		payload[2] = (byte) ins;
		payload[3] = (byte) result;
		payload[4] = (byte) (data.length >> 8);
		payload[5] = (byte) data.length;
		System.arraycopy(data, 0, payload, 6, data.length);
		byte[] frame = new byte[payload.length + 4];
		frame[0] = 0x6D;
		frame[1] = (byte) (payload.length >> 8);
		frame[2] = (byte) payload.length;
		System.arraycopy(payload, 0, frame, 3, payload.length);
		int x = 0;
		for (int i = 0; i < frame.length - 1; i++) {
			x ^= frame[i];
		}
		frame[frame.length - 1] = (byte) x;
		out.write(frame);
		out.flush();
	}
}
