/*
 * Serializable area record with an integer id and a name, built from a response DataNode by
 * parseArea.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

import script.lua.core.vm.DataNode;

public class AreaInfo implements Serializable {
	

	private int areaId = -1;
	private String areaName = null;
	
	/**
	 * Returns null instead of a half-filled object when areaId is not a numeric string, since the
	 * cast or parseInt throws.
	 */
	public static AreaInfo parseArea(DataNode node) { 
		AreaInfo area = new AreaInfo();
		try {
			area.setAreaName((String)node.getValue("areaName"));
			area.setAreaId(Integer.parseInt((String)node.getValue("areaId")));
			
      } catch (Exception e) {
          area = null;
      }
		
		return area;
	}
	
	
	public int getAreaId() {
		return areaId;
	}
	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	public String getAreaName() {
		return areaName;
	}
	
	
	

}
