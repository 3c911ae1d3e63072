/*
 * Keeps a shared table of card fields and the current transaction type, and frames byte payloads
 * into hex command strings. checkTransType stores the type, and encodeCommand reads it to choose
 * between the string's raw bytes and hex decoding. Subclasses fill cardData during a swipe, and
 * getCardInfo hands back a copy once prepareAdditionalData agrees.
 */
package com.midario.framework.swiper;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

public abstract class AbstractBbposSwiper implements SwiperCore {
	protected Hashtable<String, String> cardData;
	protected CommandLock waiter;
	protected TransType transType;
	
	public AbstractBbposSwiper() {
		cardData = new Hashtable<String, String>();
	}

	/**
	 * Cuts data into 160-byte chunks and frames each one, in hex, as 0x80 0xFA, a mode byte, 0,
	 * the chunk length and then the chunk. Example: 400 bytes gives modes 7, 3 and 1 with lengths
	 * 160, 160 and 80. 100 bytes gives one block of mode 5, and empty data gives an empty list.
	 * bosID appears only in the log line.
	 */
	protected ArrayList<String> splitIntoMacBlocks(byte[] data) {
		int size = 160;
		int blockCount = (int) Math.ceil(data.length / 1.0 / size);
		Logger.info("AbstractBbposSwiper", "formatMacString:" + blockCount + " + " + size);
		ArrayList<String> blocks = new ArrayList<String>();
		for (int i = 0; i < blockCount; i++) {
			int bosID = i + 1;
			int blockMode = 0;
			if (i == 0) {
				blockMode = 5;
				if (data.length > size) {
					blockMode = 7;
				} else {
					bosID = 255;
				}
			} else if (i == blockCount - 1) {
				blockMode = 1;
				bosID = 255;
			} else {
				blockMode = 3;
			}
			ByteArrayOutputStream blocksBuffer = new ByteArrayOutputStream();
			blocksBuffer.write(128);
			blocksBuffer.write(250);
			blocksBuffer.write(blockMode);
			blocksBuffer.write(0); //bosid high
			
			int len = data.length - i * size;
			if (len > size) {
				len = size;
			}
			blocksBuffer.write(len);
			byte[] dd = new byte[len];
			
			System.arraycopy(data, i * size, dd, 0, dd.length);
			try {
				blocksBuffer.write(dd);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			String temp = HexUtils.toHexString(blocksBuffer.toByteArray());
			try {
				blocksBuffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			blocks.add(temp);
			Logger.info("AbstractBbposSwiper", "bos index:" + bosID + " macStr:" + temp);
		}
		return blocks;
	}
	
	@Override
	public boolean checkTransType(TransType transType) {
		this.transType = transType;
		return true;
	}
	
	/**
	 * The payload is the string's own bytes for SUPER_TRANS and its hex decoding otherwise. It is
	 * zero-padded to a multiple of 8 and prefixed with 0x80 0xFA 0 0 and a single length byte.
	 * Example: hex 0102030405 becomes 80FA000008 followed by 0102030405000000. Returns null if
	 * writing fails.
	 */
	protected String encodeCommand(String data) {
		String result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (this.transType == TransType.SUPER_TRANS) {
				baos.write(data.getBytes());
			} else {
				baos.write(HexUtils.hexToBytes(data));
			}
			while (baos.size() % 8 != 0) {
				baos.write(0);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(128);
			bos.write(250);
			bos.write(0); //mac
			bos.write(0); //mac high
			bos.write(baos.size());
			bos.write(baos.toByteArray());
			byte[] all = bos.toByteArray();
			baos.close();
			bos.close();
			result = HexUtils.toHexString(all);
		} catch (IOException e) {
			Logger.infoWithStack("AbstractBbposSwiper", "", e);
		}
		return result;
	}
	
	@Override
	public Hashtable<String, String> getCardInfo() {
		if (!prepareAdditionalData()) {
			return null;
		}
		// Returns a copy, so clearing cardData later does not empty the caller's table. Returns
		// null when prepareAdditionalData reports failure.
		return (Hashtable<String, String>) cardData.clone();
	}
	
	protected boolean prepareAdditionalData() {
		Logger.info("AbstractBbposSwiper", "prepareAdditionalData");
		return true;
	}

}
