/*
 * Serializable notice record with read and delete flags. parseNotices turns the list of a response
 * DataNode into NoticeInfo objects. It returns a list, empty when the count or list gives nothing
 * to read.
 */
package com.midario.zztong.hp.model;

import android.text.TextUtils;

import script.lua.core.vm.DataNode;
import com.midario.framework.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NoticeInfo implements Serializable {
	private String id;
	private String userId;
	private String noticeId;
	private String title;
	private String time;
	private String text;
	/**
	 * Starts false and parseNotices never sets it, so parsed notices read as unread until setRead
	 * is called.
	 */
	private boolean isRead; // 是否已读
	private boolean isDelete = false;

	public void setUserId(String userID) {
		this.userId = userID;
	}

	public void setDelete(boolean isDel) {
		this.isDelete = isDel;
	}

	public boolean isDelete() {
		return this.isDelete;
	}

	public String getNoticeId() {
		return noticeId;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setRead(final boolean isRead) {
		this.isRead = isRead;
	}

	public String getTitle() {
		return this.title;
	}

	public void setNoticeId(String noticId) {
		this.noticeId = noticId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isRead() {

		return isRead;
	}

	@Override
	public String toString() {
		return "NoticeInfo [id=" + id + ", userId=" + userId + ", noticeId="
				+ noticeId + ", title=" + title + ", time=" + time + ", text="
				+ text + ", isRead=" + isRead + ", isDelete=" + isDelete + "]";
	}

	/**
	 * The count string acts only as a gate: null, empty, non-digit or "0" gives an empty list, as
	 * does a node without a list. Otherwise one notice is made per list entry, whatever the
	 * count's value.
	 */
	public static List<NoticeInfo> parseNotices(final DataNode dataNode,
			final String noticeCount) {
		List<NoticeInfo> targetList = new ArrayList<NoticeInfo>();

		if (!TextUtils.isEmpty(noticeCount)
				&& TextUtils.isDigitsOnly(noticeCount)
				&& Integer.parseInt(noticeCount) > 0) {
			final DataNode list = (DataNode) dataNode.getValue("list");
			if (list != null) {
				Vector<DataNode> vector = ResponseParser.toVector(list);
				for (int i = 0, size = vector.size(); i < size; i++) {
					NoticeInfo noticeInfo = new NoticeInfo();
					String temp_noticId = (String) vector.get(i).getValue("noticeId");
					String temp_title = (String) vector.get(i).getValue("title");
					// The response's content key fills the text field.
					String temp_content = (String) vector.get(i).getValue("content");
					String temp_time = (String) vector.get(i).getValue("time");

					// id, userId, isRead and isDelete keep their defaults here; the caller sets
					// them separately.
					noticeInfo.setNoticeId(temp_noticId);
					noticeInfo.setTitle(temp_title);
					noticeInfo.setText(temp_content);
					noticeInfo.setTime(temp_time);
					targetList.add(noticeInfo);
				}
			}
		}
		return targetList;
	}
}
