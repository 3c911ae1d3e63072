/*
 * Serializable milestone of a purchase: a time, a description and a finish flag kept as the raw
 * string from the response.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;

import script.lua.core.vm.DataNode;
import com.midario.zztong.hp.log.Logger;

public class PurchaseEvent implements Serializable{
	
	private String eventTime;
	
	private String eventDesc;
	
	/**
	 * Held as text exactly as received; no conversion to boolean is done.
	 */
	private String isFinish;

	/**
	 * Any non-String value makes a cast throw. The exception is logged at info level and null is
	 * returned, which parsePurchaseStatus treats as an entry to skip.
	 */
	public static PurchaseEvent parsePurchaseEvent(final DataNode node) { 
		PurchaseEvent purchaseEvent = new PurchaseEvent();
		
		try {
			purchaseEvent.setEventTime((String)node.getValue("eventTime"));
			purchaseEvent.setEventDesc((String)node.getValue("eventDesc"));
			purchaseEvent.setIsFinish((String)node.getValue("isFinish"));
			
      } catch (Exception e) {
    	  Logger.infoWithStack("PurchaseEvent", "generatePurchaseEvent", e);
    	  purchaseEvent = null;
      }
		
		return purchaseEvent;
	}
	
	public String getEventTime() {
		return eventTime;
	}

	public void setEventTime(String eventTime) {
		this.eventTime = eventTime;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}
}
