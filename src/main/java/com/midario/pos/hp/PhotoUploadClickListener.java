/*
 * Starts the system camera for whichever photo slot was tapped. A fresh file URI is stored on
 * PrepareImage.photoUri, so the result handler can find the image the camera wrote there. The
 * request code says which of the five slots the photo belongs to.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.provider.MediaStore;

import com.midario.framework.task.HexUtils;
import com.midario.framework.ui.HPConfirmPhotoView;
import com.midario.zztong.hp.log.Logger;

class PhotoUploadClickListener implements HPConfirmPhotoView.UploadClickListener {

    final PrepareImage image;

    PhotoUploadClickListener(PrepareImage image) {
        this.image = image;
    }

    @Override
    public void onUploadClickListener(HPConfirmPhotoView view) {

        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // A new path is made on every tap, so a retake writes a new file rather than overwriting
        // the last one.
        image.photoUri = HexUtils.getUriForPath(HexUtils.createPhotoPath());
        Logger.info("alex","create random uri -----------" + image.photoUri);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, image.photoUri);
        // Slots are matched by object identity; a view that is none of the five keeps
        // requestCodeBase as its code.
        int actionCode = image.requestCodeBase;
        if (image.idFrontView == view) {
            actionCode = image.frontRequestCode;
        } else if (image.idBackView == view) {
            actionCode = image.backRequestCode;
        } else if (image.personWithIdView == view) {
            actionCode = image.personRequestCode;
        } else if (image.shopPicView == view) {
            actionCode = image.shopRequestCode;
        } else if (image.businessLicenceView == view) {
            actionCode = image.licenceRequestCode;
        }
        image.startActivityForResult(getImageByCamera,actionCode);
    }

}
