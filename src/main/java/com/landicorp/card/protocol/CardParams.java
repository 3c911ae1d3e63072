/*
 * Collects optional card parameters and turns the ones that are set into TLV items in
 * toPacketList. Null fields are skipped, so only set values are sent, always in the tag order
 * FF1C, FF19, FF10, FF40, FF43. Byte fields become one-byte values.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class CardParams {
	/**
	 * Boxed Byte so that null can mean unset, which keeps its tag out of the packet list.
	 */
	private Byte mode = null;
	private byte[] firstData = null;
	private byte[] secondData = null;
	private byte[] thirdData = null;
	private Byte flag = null;

	public CardParams() {
	}

	public Byte getMode() {
		return mode;
	}

	public void setMode(Byte mode) {
		this.mode = mode;
	}

	public void setSecondData(byte[] secondData) {
		this.secondData = secondData;
	}

	public void setFlag(Byte flag) {
		this.flag = flag;
	}

	public byte[] getFirstData() {
		return firstData;
	}

	public byte[] getSecondData() {
		return secondData;
	}

	public byte[] getThirdData() {
		return thirdData;
	}

	public Byte getFlag() {
		return flag;
	}

	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if (getMode() != null) {
			// The null check above guards the auto-unboxing of the Byte into a one-element array.
			packets.add(new TlvItem("FF1C", new byte[] { getMode() }));
		}
		if (getFirstData() != null) {
			packets.add(new TlvItem("FF19", getFirstData()));
		}
		if (getSecondData() != null) {
			packets.add(new TlvItem("FF10", getSecondData()));
		}
		if (getThirdData() != null) {
			packets.add(new TlvItem("FF40", getThirdData()));
		}
		if (getFlag() != null) {
			packets.add(new TlvItem("FF43", new byte[] { getFlag() }));
		}
		return packets;
	}

}
