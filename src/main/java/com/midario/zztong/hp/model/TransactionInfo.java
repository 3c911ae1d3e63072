/*
 * Serializable record of one transaction: order and serial numbers, amounts, parties, times,
 * request and response ids, card details and a transfer type. transferType can also be set from a
 * numeric code string through setTransferTypeCode. channel, notifyUrl and signature have setters
 * but no getters.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

public class TransactionInfo implements Serializable{

	private String orderNo;// 订单号
	private String merchantName;// 商家／终端名称
	private String time;// 交易时间／还款时间
	private String remark;// 备注
	/**
	 * amount, fee and balance are primitive doubles, so unset values read as 0.0 rather than null.
	 */
	private double amount;// 金额
	private double fee;// 手续费
	private double balance;// 本次交易后的余额
	private String responseId;
	private String updateTime;
	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	private String bankName;
	private String payeeAccount;
	private String payeeName;
	private String requestId;
	/**
	 * Written by both setTransferType and setTransferTypeCode; whichever runs last decides the
	 * value, and it stays null if neither runs.
	 */
	private TransferType transferType;
	private String channel;
	public String getRequestId() {
		return requestId;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	private String serialNo;
	private String signature;
	private String description;
	private String notifyUrl;
	private String createTime;
	private int orderType;
	
	/**
	 * status and orderType are ints that read as 0 until set; the codes they hold are not
	 * interpreted here.
	 */
	private int status;
	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setTransferType(TransferType transferType) {
		this.transferType = transferType;
	}

	public void setFee(double fee) {
		this.fee = fee;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public void setPayeeAccount(String payeeAccount) {
		this.payeeAccount = payeeAccount;
	}

	/**
	 * Maps "1" to TRANS, "2" to SAME_TRANS and "3" to SUPER_TRANS. Any other string, including
	 * null, leaves the current value alone: after a call with "2", a call with "4" still leaves
	 * SAME_TRANS.
	 */
	public void setTransferTypeCode(String transferType) {
		// equals is called on the literals, so a null code cannot throw.
		if ("1".equals(transferType))this.transferType = TransferType.TRANS;
		else if ("2".equals(transferType))this.transferType = TransferType.SAME_TRANS;
		else if ("3".equals(transferType))this.transferType = TransferType.SUPER_TRANS;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getTime() {
		return time;
	}

	public String getRemark() {
		return remark;
	}

	public double getAmount() {
		return amount;
	}

	public double getFee() {
		return fee;
	}

	public double getBalance() {
		return balance;
	}

	public String getBankName() {
		return bankName;
	}

	public String getPayeeAccount() {
		return payeeAccount;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public int getOrderType() {
		return orderType;
	}

	public TransferType getTransferType() {
		return transferType;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Card fields are stored as given, with no formatting or checks.
	 */
	private String cardNoOutFull;
	private String csn;
	private String expireDate;
	private String factor;

	public String getCardNoOutFull() {
		return cardNoOutFull;
	}

	public void setCardNoOutFull(String cardNoOutFull) {
		this.cardNoOutFull = cardNoOutFull;
	}

	public String getCsn() {
		return csn;
	}

	public void setCsn(String csn) {
		this.csn = csn;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}

	public String getFactor() {
		return factor;
	}

	public void setFactor(String factor) {
		this.factor = factor;
	}
	
}
