/*
 * Long-press handler that asks for confirmation before deleting a notice. The confirm and cancel
 * buttons get the notice and this listener, and returning true consumes the press so no item click
 * also fires.
 */
package com.midario.pos.hp;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.NoticeInfo;

class NoticeLongClickListener implements AdapterView.OnItemLongClickListener {

    final NoticeActivity activity;

    NoticeLongClickListener(NoticeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {

        final NoticeInfo notice = (NoticeInfo) activity.adapter.getItem(position);
        activity.showConfirmDialog(activity, "提示", "是否删除该通知", true,
                new DeleteNoticeListener(this, notice), new CancelDialogListener(this));
        return true;
    }

}
