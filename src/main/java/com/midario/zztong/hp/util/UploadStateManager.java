/*
 * Keeps the current merchant upload state in a single static UploadInfo and persists the login
 * account, password and a check flag through ClientEngine. setUploadInfo creates the record; the
 * other setters write into it, and the getters return null when it is absent. The record's getters
 * and setters synchronize on the class, so their reads and writes of the shared record are
 * serialised.
 */
package com.midario.zztong.hp.util;

import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.task.HexUtils;

public class UploadStateManager {

	/**
	 * Created only by setUploadInfo and dropped by reset. setStatus, setBatchNo, setSignature,
	 * setMerchantNo, setTerminalNo and setFlags dereference it directly, so setUploadInfo must run
	 * first and again after every reset.
	 */
	private static UploadInfo info = null;

	public static synchronized void setStatus(MerchantStatus status) {
		info.status = status;
	}

	/**
	 * Reuses an existing record, so a merchant number, signature and flags set earlier survive
	 * this call.
	 */
	public static synchronized void setUploadInfo(String cardSerial, String terminalNo, MerchantStatus status, String batchNo) {
		if (null == info) {
			info = new UploadInfo();
		}
		info.cardSerial = cardSerial;
		info.terminalNo = terminalNo;
		info.status = status;
		info.batchNo = batchNo;
	}

	public static synchronized String getCardSerial() {
		return info == null ? null : info.cardSerial;
	}

	public static synchronized String getTerminalNo() {
		return info == null ? null : info.terminalNo;
	}

	public static synchronized void setBatchNo(String batchNo) {
		info.batchNo = batchNo;
	}

	public static synchronized String getBatchNo() {
		return info == null ? null : info.batchNo;
	}

	public static synchronized MerchantStatus getStatus() {
		return info == null ? null : info.status;
	}

	/**
	 * Null or empty signatures are ignored and the previous value is kept.
	 */
	public static synchronized void setSignature(String signature) {
		if (signature != null && !TextUtils.isEmpty(signature)) {
			info.signature = signature;
		}
	}

	public static synchronized String getSignature() {
		return info == null || info.signature == null ? null : info.signature;
	}

	public static void setRmsCheck(boolean isCheck) {
		ClientEngine.getInstance().savePersisted("rms_check", isCheck);
	}

	/**
	 * Flags are read as a string of '0'/'1' characters; a missing record or empty flags count as
	 * "00". E.g. "10" sets only the first flag.
	 */
	public static synchronized boolean isFirstFlagSet() {
		String flags = info == null ? "00" : info.flags;
		flags = (TextUtils.isEmpty(flags)) ? "00" : flags;
		return '1' == flags.charAt(0);
	}

	/**
	 * Null or whitespace-only values are ignored and leave the stored value unchanged.
	 */
	public static synchronized void setMerchantNo(String merchantNo) {
		if (merchantNo != null && merchantNo.trim().length() > 0) {
			info.merchantNo = merchantNo;
		}
	}

	public static synchronized void setTerminalNo(String terminalNo) {
		if (terminalNo != null && terminalNo.trim().length() > 0) {
			info.terminalNo = terminalNo;
		}
	}

	public static synchronized void setFlags(String flags) {
		if (flags != null && flags.trim().length() > 0) {
			info.flags = flags;
		}
	}

	/**
	 * A one-character string such as "1" reports the second flag as unset instead of failing.
	 */
	public static synchronized boolean isSecondFlagSet() {
		String flags = info == null ? "00" : info.flags;
		flags = (TextUtils.isEmpty(flags)) ? "00" : flags;
		return flags.length() < 2 ? false : '1' == flags.charAt(1);
	}

	/**
	 * A null status gives false.
	 */
	public static boolean isFailed() {
		return MerchantStatus.FAIL.equals(getStatus());
	}

	public static synchronized String getMerchantNo() {
		return info == null ? null : info.merchantNo;
	}

	public static void reset() {
		if (null != info) {
			info = null;
		}
	}

	/**
	 * Maps return codes "00" to SUCCESS, "01" to NOUPLOAD, "02" to CHECKING and "03" to FAIL;
	 * anything else, including null, yields null.
	 */
	public static MerchantStatus parseStatus(String ret) {
		MerchantStatus status = null;
		if ("00".equals(ret)) {
			status = MerchantStatus.SUCCESS;
		} else if ("01".equals(ret)) {
			status = MerchantStatus.NOUPLOAD;
		} else if ("02".equals(ret)) {
			status = MerchantStatus.CHECKING;
		} else if ("03".equals(ret)) {
			status = MerchantStatus.FAIL;
		}
		return status;
	}

	/** Login name: 4 to 20 letters, digits or underscores. */
	public static boolean isValidAccount(String account) {
		return account != null && account.matches("[A-Za-z0-9_]{4,20}");
	}

	public static boolean isValidCredential(String password) {
		return isValidPassword(password);
	}

    /**
     * 密码校验：6-20位
     *
     * @param pwd 密码
     * @return true 校验通过 false 校验失败
     */
    public static boolean isValidPassword(String pwd) {
        // Passes only when HexUtils.matchesPasswordRule accepts the string and its length is 6 to
        // 20; e.g. a 5-character string fails regardless of content.
        return !(!HexUtils.matchesPasswordRule(pwd) || pwd.length() < 6 || pwd.length() > 20);
    }

	/**
	 * A null or empty account is not stored and returns false; otherwise the account is persisted
	 * and the method returns true.
	 */
	public static boolean saveRmsAccount(String account) {
		boolean success = false;
		if (!TextUtils.isEmpty(account)) {
			ClientEngine.getInstance().savePersisted("rms_account", account);
			success = true;
		}
		return success;
	}

	public static boolean saveRmsPassword(String pwd) {
		boolean success = false;
		if (!TextUtils.isEmpty(pwd)) {
			ClientEngine.getInstance().savePersisted("rms_pwd", pwd);
			success = true;
		}
		return success;
	}

	public static void clearRmsPassword() {
		ClientEngine.getInstance().removePersisted("rms_pwd");
	}

	public static Object getRmsCheck() {
		Object result = ClientEngine.getInstance().loadPersisted("rms_check");
		return result == null ? null : result;
	}

	public static String getRmsPassword() {
		Object pwd = ClientEngine.getInstance().loadPersisted("rms_pwd");
		return (pwd == null) ? null : (String) pwd;
	}

	public static String getRmsAccount() {
		Object account = ClientEngine.getInstance().loadPersisted("rms_account");
		return (account == null) ? null : (String) account;
	}

}
