/*
 * Opens the detail screen for a tapped notice. An unread notice is first marked read in
 * noticeManager, then the notice goes to NoticeDetailsActivity under the "noticInfo" extra.
 * Afterwards every listener in CallbackRegistry is notified. Null items are skipped.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.midario.framework.observer.CallbackRegistry;
import com.midario.zztong.hp.model.NoticeInfo;

class NoticeItemClickListener implements AdapterView.OnItemClickListener {

    final NoticeActivity activity;

    NoticeItemClickListener(NoticeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        // 1、将选择的data传入到下一节。
        NoticeInfo notice = (NoticeInfo) activity.adapter.getItem(position);
        // getItem reads the adapter's list directly, so this only guards against a null entry in
        // that list.
        if (notice != null) {
            if (!notice.isRead()) {
                activity.noticeManager.markNoticeRead(notice.getNoticeId());
            }
            Intent noticeDetailIntent = new Intent(activity,
                    NoticeDetailsActivity.class);
            noticeDetailIntent.putExtra("noticInfo", notice);
            activity.startActivity(noticeDetailIntent);
            CallbackRegistry.getInstance().notifyListeners();
        }
    }

}
