/*
 * Picture id and URL pair, with parsePics turning the list of a response DataNode into an array of
 * them.
 */
package com.midario.zztong.hp.model;

import android.text.TextUtils;

import script.lua.core.vm.DataNode;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.log.Logger;

import java.util.Vector;

public class PicInfo {
	public String picId;
	public String picUrl;

	public PicInfo() {
	}

	public PicInfo(String url) {
		this.picUrl = url;
	}

	/**
	 * Returns null for a null, empty, non-digit or zero count, or for a missing list. Otherwise
	 * the array has one PicInfo per list entry, so a count of "3" with two entries yields two.
	 */
	public static PicInfo[] parsePics(final DataNode dataNode,
			final String picListCount) {
		if (!TextUtils.isEmpty(picListCount)
				&& TextUtils.isDigitsOnly(picListCount)
				&& (Integer.parseInt(picListCount) > 0)) {

			final DataNode list = (DataNode) dataNode.getValue("list");
			if (list != null) {
				// 通过解析器得到list中的各项
				Vector<DataNode> vector = ResponseParser.toVector(list);
				// Sized by the list, never by picListCount.
				PicInfo[] items = new PicInfo[vector.size()];
				Logger.infoValue("lisi", vector.size());
				for (int i = 0; i < vector.size(); i++) {
					PicInfo item = new PicInfo();
					String temp_picId = (String) vector.get(i).getValue("picId");
					String temp_picUrl = (String) vector.get(i).getValue("picUrl");
					Logger.info("lisi", "picUrl=" + temp_picUrl);

					item.picId = temp_picId;
					item.picUrl = temp_picUrl;

					items[i] = item;
				}

				return items;
			}
		}

		return null;
	}

}
