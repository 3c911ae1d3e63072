package com.midario.zztong.hp.util;

public class UploadInfo {

	/**商户号*/
	String merchantNo;
	/**终端编号*/
	String terminalNo;
	/**刷卡序列号*/
	String cardSerial;
	/**签名*/
	String signature;
	/**批次号*/
	String batchNo;
	/**上传状态*/
	MerchantStatus status;
	/**标志*/
	String flags;
	
}
