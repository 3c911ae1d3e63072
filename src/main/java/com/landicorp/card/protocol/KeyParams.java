/*
 * Collects a mode, data, an index and an option, and emits the set ones as TLV items in the order
 * FF1C, FF40, FF45, FF1A. Null fields are omitted.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class KeyParams {
	private Byte mode = null;
	private byte[] data = null;
	private Byte index = null;
	private Byte option = null;

	public KeyParams() {
		
	}

	public Byte getMode() {
		return mode;
	}

	public void setMode(Byte mode) {
		this.mode = mode;
	}

	public void setIndex(Byte index) {
		this.index = index;
	}
	
	public byte[] getData() {
		return data;
	}

	public Byte getIndex() {
		return index;
	}
	
	public void setOption(Byte option){
		this.option = option;
	}
	
	public Byte getOption(){
		return option;
	}
	
	/**
	 * Example: mode 0x00 and index 0x03 with nothing else set give [FF1C:00, FF45:03].
	 */
	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if (getMode() != null) {
			packets.add(new TlvItem("FF1C", new byte[] { getMode() }));
		}
		if (getData() != null) {
			packets.add(new TlvItem("FF40", getData()));
		}
		if (getIndex() != null) {
			// The index goes under FF45, not FF44, which KeyConfig uses for keyIndex.
			packets.add(new TlvItem("FF45", new byte[] { getIndex() }));
		}
		if(getOption() != null){
			packets.add(new TlvItem("FF1A",new byte[]{getOption()}));
		}
		return packets;
	}
}
