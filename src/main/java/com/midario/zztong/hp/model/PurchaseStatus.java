/*
 * Serializable status of one purchase, with type, amount, status text, times and a list of
 * PurchaseEvent milestones. parsePurchaseStatus reads the scalar fields from a response DataNode.
 * It then builds the milestones from the milestoneDescs node, handing each entry to
 * PurchaseEvent.parsePurchaseEvent.
 */
package com.midario.zztong.hp.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import script.lua.core.vm.DataNode;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.log.Logger;

public class PurchaseStatus implements Serializable{

	private String purchaseType;
	/**
	 * 购买金额
	 */
	private Double amount;
	
	/**
	 * 状态
	 */
	private String status;
	
	/**
	 * 状态描述信息
	 */
	private String message;
	
	/**
	 * 状态描述
	 */
	private String statusDesc;

	/**
	 * 申请时间
	 */
	private String purchaseTime;
	
	/**
	 * 处理时间
	 */
	private String requestTime;
	
	
	/**
	 * Starts as an empty list, so getMilestones gives an empty list rather than null when the
	 * response had no milestoneDescs, unless setMilestones was given null.
	 */
	private ArrayList<PurchaseEvent> milestones = new ArrayList<PurchaseEvent> ();
	

	/**
	 * All-or-nothing: any failed cast discards the whole status and returns null after logging.
	 * This includes an amount that is not a Double, such as the string "12.50".
	 */
	public static PurchaseStatus parsePurchaseStatus(final DataNode node) { 
		PurchaseStatus  purchaseStatus = new PurchaseStatus();
		
		try {
			purchaseStatus.setPurchaseType((String)node.getValue("purchaseType"));
			purchaseStatus.setAmount((Double)node.getValue("amount"));
			purchaseStatus.setStatus((String)node.getValue("status"));
			purchaseStatus.setMessage((String)node.getValue("message"));
			purchaseStatus.setStatusDesc((String)node.getValue("statusDesc"));
			purchaseStatus.setPurchaseTime((String)node.getValue("purchaseTime"));
			purchaseStatus.setRequestTime((String)node.getValue("requestTime"));
			
			// A missing milestone node leaves the default empty list in place.
			DataNode datanodes = (DataNode)node.getValue("milestoneDescs");
			ArrayList<PurchaseEvent> PurchaseEvents = new ArrayList<PurchaseEvent>();
			if(datanodes != null){
				Vector<DataNode> vector = ResponseParser.toVector(datanodes);
				for (DataNode dataNode : vector) {
					PurchaseEvent  purchaseEvent = PurchaseEvent.parsePurchaseEvent(dataNode);
					// A milestone that fails to parse is dropped on its own, so three entries with
					// one bad one give a list of two.
					if(purchaseEvent == null){
						continue;
					}
					PurchaseEvents.add(purchaseEvent);
				}
				// The list is attached only after every entry has been read; a throw part-way
				// makes the status itself null.
				purchaseStatus.setMilestones(PurchaseEvents);
			}

      } catch (Exception e) {
    	  Logger.infoWithStack("PurchaseStatus", "generatePurchaseStatus", e);
    	  purchaseStatus = null;
      }
		
		return purchaseStatus;
	}
	
	public String getPurchaseType() {
		return purchaseType;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

	public void setMilestones(ArrayList<PurchaseEvent> milestones) {
		this.milestones = milestones;
	}

	public Double getAmount() {
		return amount;
	}


	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public ArrayList<PurchaseEvent> getMilestones() {
		return milestones;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public String getRequestTime() {
		return requestTime;
	}

}
