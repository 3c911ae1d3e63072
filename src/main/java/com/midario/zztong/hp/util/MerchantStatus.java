package com.midario.zztong.hp.util;

/**
 * Review state of the merchant's qualification upload (server codes "00".."03", see UploadStateManager.parseStatus).
 */
public enum MerchantStatus {
	SUCCESS, NOUPLOAD, CHECKING, FAIL
}
