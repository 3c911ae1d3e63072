/*
 * Models a reply frame as a data body followed by two status bytes, sw1 then sw2. parseResponse
 * splits a raw reply by taking the last two bytes as status and everything before them as data.
 * encode rebuilds the same layout, so encoding a parsed packet gives back its input bytes.
 */
package com.landicorp.card.protocol;

import android.util.Log;

import com.landicorp.device.comm.Command;

public class BasicResponsePacket extends Command {


	private byte[] data;
	private byte sw1;
	private byte sw2;



	public void setSw1(byte sw1) {
		this.sw1 = sw1;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
	
	@Override
	public byte[] encode(){
		// Null data counts as length zero, so the result is then just the two status bytes.
		int dataLength = 0;
		if(this.data != null){
			dataLength = dataLength + this.data.length;
		}
		// data followed by the two status words
		byte[] result = new byte[dataLength + 2];
		int pos = 0;
		if(this.data != null){
			System.arraycopy(data, 0, result, pos, data.length);
		}
		pos = pos + dataLength;
		System.arraycopy(new byte[]{sw1}, 0, result, pos, 1);
		pos = pos + 1;
		System.arraycopy(new byte[]{sw2}, 0, result, pos, 1);
		pos = pos + 1;
		return result;
	}
	
	/**
	 * The reply needs at least two bytes, because a shorter array throws on a negative index.
	 * Example: {0x90, 0x00} gives sw1 0x90, sw2 0x00 and empty data.
	 */
	public Command parseResponse(byte[] response) {
		setSw2(response[response.length - 1]);
		setSw1(response[response.length - 2]);
		Log.e("BasicResponPacket", "sw1:"+Integer.toHexString(0xFF & getSw1()) + " sw2:"+Integer.toHexString(0xFF & getSw2()));
		byte[] data = new byte[response.length - 2];
		System.arraycopy(response, 0, data, 0, data.length);
		setData(data);
		return this;
	}

	public void setSw2(byte sw2) {
		this.sw2 = sw2;
	}

	public byte[] getData() {
		return this.data;
	}

	public byte getSw1() {
		return this.sw1;
	}

	public byte getSw2() {
		return this.sw2;
	}
	
}
