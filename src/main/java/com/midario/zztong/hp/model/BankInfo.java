/*
 * Serializable bank record filled from a response DataNode by one of two factories. parseBank
 * reads a top-level bank with its three flag strings. parseSubBank reads a branch, storing its
 * code and name in the same bankCode and bankName fields. Both log and return null when a read or
 * cast fails.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

import script.lua.core.vm.DataNode;
import com.midario.zztong.hp.log.Logger;

public class BankInfo implements Serializable {
	
	
	private String bankCode = "-1";
	private String bankName = null;
	private String subBankFlag = null;
	private String provinceFlag = null;
	private String areaFlag = null;
	
	
	/**
	 * Every value read must be a String or null; any other type makes its cast throw, and the
	 * whole bank is dropped as null.
	 */
	public static BankInfo parseBank(DataNode node) { 
		BankInfo bank = new BankInfo();
		
		try {
			bank.setBankCode((String)node.getValue("bankCode"));
			bank.setBankName((String)node.getValue("bankName"));
			bank.setSubBankFlag((String)node.getValue("subBankFlag"));
			bank.setProvinceFlag((String)node.getValue("provinceFlag"));
			bank.setAreaFlag((String)node.getValue("areaFlag"));
			
      } catch (Exception e) {
          Logger.errorWithStack("zhangsan", "generateSubBank", e);
          bank = null;
      }
		
		return bank;
	}
	
	/**
	 * Uses the subBankCode and subBankName keys; the three flag fields stay null on objects made
	 * here.
	 */
	public static BankInfo parseSubBank(DataNode node) {
		BankInfo bank = new BankInfo();
		
		try {
			bank.setBankCode((String)node.getValue("subBankCode"));
			bank.setBankName((String)node.getValue("subBankName"));
			
      } catch (Exception e) {
          Logger.errorWithStack("zhangsan", "generateSubBank", e);
          bank = null;
      }
		
		return bank;
	}
	
	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankName() {
		return bankName;
	}
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	public String getSubBankFlag() {
		return subBankFlag;
	}
	public void setSubBankFlag(String subBankFlag) {
		this.subBankFlag = subBankFlag;
	}
	public String getProvinceFlag() {
		return provinceFlag;
	}
	public void setProvinceFlag(String provinceFlag) {
		this.provinceFlag = provinceFlag;
	}
	public String getAreaFlag() {
		return areaFlag;
	}
	public void setAreaFlag(String areaFlag) {
		this.areaFlag = areaFlag;
	}
	
	
	

}
