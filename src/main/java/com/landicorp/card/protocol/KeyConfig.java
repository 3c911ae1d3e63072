/*
 * Gathers optional key settings and emits the set ones as TLV items, always in the order FF1C,
 * FF40, FF44, FF06, FF1B, FF0C. Byte fields become one-byte values, and null fields are skipped.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class KeyConfig {
	private Byte keyboardType;
	private byte[] keyData;
	private Byte keyIndex;
	private Byte keyUsage;
	private Byte keyCheckMode;
	private byte[] keyValue;
	
	public KeyConfig() {
		
	}

	public Byte getKeyboardType() {
		return keyboardType;
	}

	public void setKeyboardType(Byte keyboardType) {
		this.keyboardType = keyboardType;
	}

	
	public void setKeyIndex(Byte keyIndex) {
		this.keyIndex = keyIndex;
	}

	public byte[] getKeyData() {
		return keyData;
	}

	public Byte getKeyIndex() {
		return keyIndex;
	}
	
	public void setKeyUsage(Byte keyUsage){
		this.keyUsage = keyUsage;
	}
	
	public Byte getKeyUsage(){
		return this.keyUsage;
	}
	
	public void setKeyCheckMode(Byte keyCheckMode){
		this.keyCheckMode = keyCheckMode;
	}
	
	public Byte getKeyCheckMode(){
		return this.keyCheckMode;
	}
	
	public byte[] getKeyValue() {
		return keyValue;
	}
	
	/**
	 * Example: keyIndex 0x02 and keyUsage 0x01 set, with all else null, give [FF44:02, FF06:01].
	 */
	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if (getKeyboardType() != null) {
			// keyboardType shares tag FF1C with the mode field of CardParams, DeviceParams and
			// KeyParams.
			packets.add(new TlvItem("FF1C", new byte[] { getKeyboardType() }));
		}
		if (getKeyData() != null) {
			// keyData uses FF40, the same tag that the other parameter classes use for thirdData
			// or data.
			packets.add(new TlvItem("FF40", getKeyData()));
		}
		if (getKeyIndex() != null) {
			packets.add(new TlvItem("FF44", new byte[] { getKeyIndex() }));
		}
		if (getKeyUsage() != null) {
			packets.add(new TlvItem("FF06", new byte[] { getKeyUsage() }));
		}
		if (getKeyCheckMode() != null) {
			packets.add(new TlvItem("FF1B", new byte[] { getKeyCheckMode() }));
		}
		if (getKeyValue() != null) {
			packets.add(new TlvItem("FF0C", getKeyValue()));
		}
		return packets;
	}
}
