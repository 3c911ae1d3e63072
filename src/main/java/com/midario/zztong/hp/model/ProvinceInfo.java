/*
 * Serializable province record with an integer id and a name, built from a response DataNode by
 * parseProvince.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

import script.lua.core.vm.DataNode;
import com.midario.zztong.hp.log.Logger;

public class ProvinceInfo implements Serializable {
	
	private int provinceId = -1;
	private String provinceName = null;
	
	/**
	 * provinceId arrives as a string and goes through parseInt, so "12" becomes 12. A non-numeric
	 * or missing id is logged and yields null rather than a province with the default -1.
	 */
	public static ProvinceInfo parseProvince(DataNode node) {
		
		ProvinceInfo province = new ProvinceInfo();
		
		try {
			province.setProvinceName((String)node.getValue("provinceName"));
			province.setProvinceId(Integer.parseInt((String)node.getValue("provinceId")));
			
      } catch (Exception e) {
          Logger.errorWithStack("BankProvince", "", e);
          province = null;
      }
		
		return province;
		
	}
	
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	public String getProvinceName() {
		return provinceName;
	}

}
