/*
 * List adapter for the qualification photo grid of T0QualificationActivity. Each row is a photo
 * view bound to one slot of the activity's photoItems array, where a null slot shows an empty
 * picker. Delete taps open a confirm dialog whose buttons are DeletePhotoListener and
 * CancelDeleteListener. Upload taps launch the camera with a fresh output URI and record the
 * target slot and view on the activity, which reads them when the capture result returns.
 */
package com.midario.pos.hp;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.midario.framework.task.HexUtils;
import com.midario.framework.ui.QuailficationPhotoView;
import com.midario.zztong.hp.log.Logger;

public class QualificationPhotoAdapter extends BaseAdapter implements
        QuailficationPhotoView.UploadClickListener {
    Context context;
    /**
     * Owner of the shared photoItems array and of the pending-capture fields written by
     * onUploadClickListener.
     */
    final T0QualificationActivity activity;
    LayoutInflater inflater;

    public QualificationPhotoAdapter(T0QualificationActivity activity,
            Context context) {
        super();
        this.activity = activity;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per array slot, including null slots, so the row count is fixed by the array
        // length.
        return activity.photoItems.length;
    }

    @Override
    public Object getItem(int position) {
        return activity.photoItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            // Inflates with a null parent, so the row is not attached here; the list attaches it.
            convertView = inflater
                    .inflate(LayoutIds.quailification_pic_item,
                            null);
            holder = new PhotoViewHolder();
            holder.photoView = (QuailficationPhotoView) convertView
                    .findViewById(ViewIds2.photoView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        // Binds only when the requested position equals the number of children already in the
        // parent; for example, position 2 is bound when two rows exist, while a later call for
        // position 0 returns the row without rebinding.
        if (parent.getChildCount() == position) {
            Log.i("result", "position=" + position);

            String imgUrl = null;
            if (activity.photoItems[position] != null
                    && !TextUtils
                            .isEmpty(activity.photoItems[position].picUrl)) {
                imgUrl = activity.photoItems[position].picUrl;

            } else {
                // An empty slot drops any earlier output URI so the view does not keep a previous
                // photo.
                holder.photoView.setmOutputFileUri(null);
            }
            // imgUrl stays null for an empty slot, so init shows the view without an image.
            holder.photoView.init(imgUrl, true, this);
            holder.photoView.setPosition(position);
        }
        return convertView;
    }

    @Override
    public void onDelectClickListener(final QuailficationPhotoView view) {
        // The dialog is built with false as its fourth argument; confirming removes the photo,
        // cancelling only closes.
        activity
                .showDialogWithLabels(
                        activity,
                        activity.getResources().getString(StringResourceIds.tip),
                        activity.getResources().getString(
                                StringResourceIds.text_delete_msg),
                        false,
                        activity.getResources().getString(
                                StringResourceIds.text_delete_ok),
                        new DeletePhotoListener(this, view),
                        activity.getResources().getString(
                                StringResourceIds.text_delete_cancel),
                        new CancelDeleteListener(this));
    }

    @Override
    public void onUploadClickListener(QuailficationPhotoView v) {

        // 拍照
        final Intent localIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        // Stored on the activity because the capture result arrives later in its result callback,
        // where this URI locates the new image.
        activity.pendingPhotoUri = HexUtils.getUriForPath(HexUtils
                .createPhotoPath());
        Logger.info("shuai", "create random uri -----------"
                + activity.pendingPhotoUri);
        localIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                activity.pendingPhotoUri);

        // Remembers which slot and view the returning photo belongs to.
        activity.selectedIndex = v.getPosition();
        activity.previewView = v;
        activity.startActivityForResult(localIntent,
                activity.pickRequestCode);
    }
}
