/*
 * Collects optional device parameters and emits the set ones as TLV items, always in the order
 * FF1C, FF18, FF04, FF40, FF42, FF05. Null fields are skipped, and Byte fields become one-byte
 * values.
 */
package com.landicorp.card.protocol;

import com.landicorp.card.util.TlvItem;

import java.util.ArrayList;
import java.util.List;

public class DeviceParams {
	private Byte mode = null;
	private byte[] firstData = null;
	private byte[] secondData = null;
	private byte[] thirdData = null;
	private Byte option1 = null;
	private Byte option2 = null;

	public DeviceParams() {

	}

	public Byte getMode() {
		return mode;
	}

	public void setMode(Byte mode) {
		this.mode = mode;
	}

	public void setFirstData(byte[] firstData) {
		this.firstData = firstData;
	}

	public void setOption1(Byte option1) {
		this.option1 = option1;
	}
	
	public void setSecondData(byte[] secondData){
		this.secondData = secondData;
	}
	
	public byte[] getFirstData(){
		return this.firstData;
	}
	
	public void setOption2(Byte option2){
		this.option2 = option2;
	}
	
	public byte[] getSecondData(){
		return this.secondData;
	}
	
	public byte[] getThirdData(){
		return this.thirdData;
	}
	
	public Byte getOption1(){
		return this.option1;
	}
	
	public Byte getOption2(){
		return this.option2;
	}
	
	/**
	 * An object with nothing set yields an empty list. Example: mode 0x01 and option2 0x02 give
	 * [FF1C:01, FF05:02], with option2 last because of the fixed order.
	 */
	public List<TlvItem> toPacketList() {
		List<TlvItem> packets = new ArrayList<TlvItem>();
		if (getMode() != null) {
			packets.add(new TlvItem("FF1C", new byte[] { getMode() }));
		}
		if (getFirstData() != null) {
			// firstData goes under FF18 here, while CardParams sends its firstData under FF19, so
			// the tags differ even where the field names match.
			packets.add(new TlvItem("FF18", getFirstData()));
		}
		if (getSecondData() != null) {
			packets.add(new TlvItem("FF04", getSecondData()));
		}
		if (getThirdData() != null) {
			packets.add(new TlvItem("FF40", getThirdData()));
		}
		if (getOption1() != null) {
			// option1 maps to FF42 and option2 to FF05.
			packets.add(new TlvItem("FF42", new byte[] { getOption1() }));
		}
		if (getOption2() != null) {
			packets.add(new TlvItem("FF05", new byte[] { getOption2() }));
		}
		return packets;
	}

}
