/*
 * Lists each supported reader model with fixed traits: a voice flag, whether the device encrypts
 * by itself, the connection channel, and whether it connects automatically. Only ME31_BLUETOOTH
 * and M36_BLUETOOTH are marked encrypted.
 */
package com.midario.framework.swiper;

/**
 * 设备类型.
 */
public enum SwiperType {

	KOAL_VOICE(true, false, ConnectSource.VOICE, true), 		// KOAL语音耳机刷卡器.
	KOAL_BLUETOOTH(true, false, ConnectSource.BLUETOOTH, true), // KOAL蓝牙耳机刷卡器.
	NEWLAND_BLUETOOTH(true, false, ConnectSource.BLUETOOTH, true),	// 新大陆蓝牙IC刷卡器
	GJACK_VOICE_MAG(false, false, ConnectSource.VOICE), 		// GJACK语音耳机刷卡器.
	GJACK_VOICE_IC(false, false, ConnectSource.VOICE), 			// GJACK语音耳机IC刷卡器.
	BBPOS_VOICE(false, false, ConnectSource.VOICE), 			//BBPOS语音刷卡！
	NEWLAND_VOICE_IC(false, false, ConnectSource.VOICE), 		//新大陆语音IC卡.
	M35_BLUETOOTH(true, false, ConnectSource.BLUETOOTH, true),		// M35 蓝牙刷卡器.
	ME31_BLUETOOTH(true, true, ConnectSource.BLUETOOTH, true),		// ME31打印机
	ME368_BLUETOOTH(true, false, ConnectSource.BLUETOOTH, true), // ME368 蓝牙刷卡器.
	CMSET_VOICE(false, false, ConnectSource.VOICE),				// CMSET语音刷卡器
	ME15_BLUETOOTH(false, false, ConnectSource.BLUETOOTH, true), // ME15 蓝牙刷卡器.
	M188_BLUETOOTH(false, false, ConnectSource.BLUETOOTH, true), // M188 蓝牙刷卡器.
	M1218_BLUETOOTH(false, false, ConnectSource.BLUETOOTH, true), // M1218 蓝牙刷卡器.
	I21B_BLUETOOTH(false, false, ConnectSource.BLUETOOTH, true), // I21B 蓝牙刷卡器.
	P27_BLUETOOTH(false, false, ConnectSource.BLUETOOTH, true), // P27 蓝牙刷卡器.
	M36_BLUETOOTH(true, true, ConnectSource.BLUETOOTH, true),		// M36 蓝牙刷卡器.
	;

	// 默认设备可用.
	public boolean available = true;
	/**
	 * Like available, debug is a mutable field on an enum singleton, so setting it affects every
	 * user of that constant process-wide.
	 */
	public boolean debug = false;
	public boolean voice;
	// 设备自己进行加密.
	public boolean encrypted;
	// 设备连接.
	public boolean autoConnect;

	/**
	 * The three-argument form sets autoConnect false; only GJACK_VOICE_MAG, GJACK_VOICE_IC,
	 * BBPOS_VOICE, NEWLAND_VOICE_IC and CMSET_VOICE use it.
	 */
	SwiperType(boolean voice, boolean encrypted, ConnectSource channel) {
		this.voice = voice;
		this.encrypted = encrypted;
		this.channel = channel;
		this.autoConnect = false;
	}

	ConnectSource channel;

	/**
	 * Example: ME31_BLUETOOTH(true, true, BLUETOOTH, true) gives voice true, encrypted true,
	 * channel BLUETOOTH and autoConnect true.
	 */
	SwiperType(boolean voice, boolean encrypted, ConnectSource channel, boolean autoconnect) {
		this.voice = voice;
		this.encrypted = encrypted;
		this.channel = channel;
		this.autoConnect = autoconnect;
	}
}
