/*
 * Extends Banner with an id, link title, link type and update time. It turns the banner list of a
 * response DataNode into an array of items. parseBannerList uses the count string only as a gate
 * and sizes the array from the list itself.
 */
package com.midario.zztong.hp.model;

import android.text.TextUtils;

import script.lua.core.vm.DataNode;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.log.Logger;

import java.util.Vector;

public class BannerItem extends Banner {

	/**
	 * String codes for link types; parseBannerList copies bannerLinkType as given without
	 * comparing it to these.
	 */
	public static String LINK_TYPE_NONE = "0";
	public static String LINK_TYPE_INNER = "1";
	public static String LINK_TYPE_OUTER = "2";
	
	private String bannerId;
	private String linkTitle;
	private String bannerLinkType;
	private String lastUpdateTime;
	
	public String getLinkTitle() {
		return linkTitle;
	}

	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}

	public String getBannerLinkType() {
		return bannerLinkType;
	}

	public void setLinkTitle(String linkTitle) {
		this.linkTitle = linkTitle;
	}

	public void setBannerLinkType(String bannerLinkType) {
		this.bannerLinkType = bannerLinkType;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * Returns null when the count is null, empty, not all digits (so "-1" fails) or "0", or when
	 * the node has no list. Otherwise the array length follows the list, not the count: a count of
	 * "5" with three list entries yields three items.
	 */
	public static BannerItem[] parseBannerList(final DataNode dataNode, final String bannerListCount) {
		if(!TextUtils.isEmpty(bannerListCount) 
				&& TextUtils.isDigitsOnly(bannerListCount)
				&& (Integer.parseInt(bannerListCount) > 0)) {
		  
			final DataNode list = (DataNode) dataNode.getValue("list");
			if(list != null) {
				// 通过解析器得到list中的各项
				Vector<DataNode> vector = ResponseParser.toVector(list);
				
				BannerItem[] items = new BannerItem[vector.size()];
				
				for(int i = 0; i < vector.size(); i++) {
					BannerItem item = new BannerItem();
					String temp_bannerId = (String) vector.get(i).getValue("bannerId");
					String temp_linkTitle = (String) vector.get(i).getValue("linkTitle");
					// bannerPath feeds the inherited coverUrl and bannerLink feeds contentUrl.
					String temp_coverUrl = (String) vector.get(i).getValue("bannerPath");
					String temp_contentUrl = (String) vector.get(i).getValue("bannerLink");
					Logger.info("lisi", "bannerPath=" + temp_coverUrl);
					Logger.info("lisi", "bannerLink=" + temp_contentUrl);
					String temp_bannerLinkType = (String) vector.get(i).getValue("bannerLinkType");
					String temp_lastUpdateTime = (String) vector.get(i).getValue("lastUpdateTime");
					
					item.setBannerId(temp_bannerId);
					item.setLinkTitle(temp_linkTitle);
					item.setCoverUrl(temp_coverUrl);
					item.setContentUrl(temp_contentUrl);
					item.setBannerLinkType(temp_bannerLinkType);
					item.setLastUpdateTime(temp_lastUpdateTime);
					
					items[i] = item;
				}
				
				return items;
			}
		}
		
		return null;
	}
	
}
