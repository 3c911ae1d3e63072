/*
 * Positive button of the photo delete dialog. It deletes the stored image file for the view's
 * slot, clears that slot in the activity's photoItems array and removes the image from the view.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.framework.ui.QuailficationPhotoView;

import java.io.File;

class DeletePhotoListener implements DialogInterface.OnClickListener {
    final QuailficationPhotoView photoView;
    final QualificationPhotoAdapter adapter;

    DeletePhotoListener(QualificationPhotoAdapter adapter,
            QuailficationPhotoView photoView) {
        super();
        this.adapter = adapter;
        this.photoView = photoView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The slot index is read from the view each time, so it must still match its position in
        // photoItems.
        if (adapter.activity.photoItems[photoView.getPosition()] != null) {
            try {
                // 删除照片文件
                File file = new File(
                        adapter.activity.photoItems[photoView
                                .getPosition()].picUrl);
                if (file.exists()) {
                    // The return value of delete is ignored, and any exception is swallowed, so a
                    // failed delete still clears the slot below.
                    file.delete();
                }
            } catch (Exception e) {
            }
        }
        // 从列表中移除照片项
        adapter.activity.photoItems[photoView.getPosition()] = null;
        // 删除图片框
        photoView.deleteView();

    }
}
