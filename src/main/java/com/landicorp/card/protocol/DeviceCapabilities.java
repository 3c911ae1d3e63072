/*
 * Decodes a capability byte array into eight public flags at construction. Only the first byte is
 * read. Bits 8 down to 1 map, in order, to audio, Bluetooth, USB, magnetic card, contact IC,
 * contactless IC, printer and e-signature. toString renders each flag as a labelled yes or no line
 * in Chinese.
 */
package com.landicorp.card.protocol;

public class DeviceCapabilities {
	public boolean audioSupported; 
	public boolean bluetoothSupported;
	public boolean usbSupported;
	public boolean magneticCardSupported;
	public boolean contactIcSupported;
	public boolean contactlessIcSupported;
	public boolean printerSupported;
	public boolean esignatureSupported;
	private byte[] capabilityBytes;
	
	/**
	 * The array must hold at least one byte, or the first isBitSet call throws, and it is kept as
	 * given. Example: 0xC0 sets only audio and Bluetooth.
	 */
	public DeviceCapabilities(byte[] val){
		this.capabilityBytes = val;
		audioSupported = isBitSet(1, 8);
		
		bluetoothSupported = isBitSet(1, 7);
		
		usbSupported = isBitSet(1, 6);

		magneticCardSupported = isBitSet(1, 5);
		
		contactIcSupported = isBitSet(1, 4);
		
		contactlessIcSupported = isBitSet(1, 3);
		
		printerSupported = isBitSet(1, 2);
		
		esignatureSupported = isBitSet(1, 1);
		

	}
	
	// position: 1-based byte index; index: 1-based bit index counted from the lowest bit
	private boolean isBitSet( int position, int index){
		byte value = this.capabilityBytes[position - 1];
		// For index 8 the mask is (byte)0x80, which is negative. Both operands sign-extend the
		// same way, so the & still isolates that bit: 0x90 gives nonzero and 0x10 gives zero.
		byte mask = (byte) (1 << (index - 1)); 
		return (value & mask)!= 0;
	}
	
	@Override
	public String toString(){
		StringBuilder capabilities = new StringBuilder();
		capabilities.append("是否支持音频：").append(this.audioSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持蓝牙：").append(this.bluetoothSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持USB：").append(this.usbSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持磁条卡：").append(this.magneticCardSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持接触式IC卡：").append(this.contactIcSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持非接触式IC卡：").append(this.contactlessIcSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持打印：").append(this.printerSupported ? "是" : "否").append("\n");
		capabilities.append("是否支持电子签名：").append(this.esignatureSupported ? "是" : "否").append("\n");
		return capabilities.toString();
	}
}
