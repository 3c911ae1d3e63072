/*
 * Confirm button of the notice delete prompt. It deletes the notice by id through the activity's
 * noticeManager, then reloads every notice and hands the list to the adapter, so the row
 * disappears.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.zztong.hp.model.NoticeInfo;

class DeleteNoticeListener implements DialogInterface.OnClickListener {

    final NoticeLongClickListener parent;

    final NoticeInfo notice;

    DeleteNoticeListener(NoticeLongClickListener parent, NoticeInfo notice) {
        this.parent = parent;
        this.notice = notice;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.noticeManager.deleteNotice(notice.getNoticeId());
        parent.activity.adapter.setNotices(parent.activity.noticeManager.loadNotices());
    }

}
