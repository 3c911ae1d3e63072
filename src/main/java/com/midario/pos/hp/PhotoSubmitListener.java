/*
 * Checks the merchant photos before moving on to upload confirmation. The ID front, ID back,
 * person-with-ID and shop photos each need a URI and a successful load. If one fails, a tip dialog
 * names only the first failing photo. Otherwise all five URIs go to ConfirmUploadInfo as extras
 * keyed by PhotoType names.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.midario.zztong.hp.entity.PhotoType;

 class PhotoSubmitListener implements View.OnClickListener {

     final PrepareImage image ;
    
    PhotoSubmitListener(PrepareImage image) {
        this.image = image;
    }
    
    @Override
    public void onClick(View v) {

        //判断图片有否已正常上传
        String Front = image.idFrontView.getPicUri();
        String Back = image.idBackView.getPicUri();
        String Person = image.personWithIdView.getPicUri();
        String shopPic = image.shopPicView.getPicUri();
        String busLience = image.businessLicenceView.getPicUri();
        String errorInfo = "";
        //判断非空
        if (TextUtils.isEmpty(Front) || !image.idFrontView.isLoadSuccess) {
            errorInfo = image.getString(StringResourceIds.ID_card_photo);
        }else if (TextUtils.isEmpty(Back) || !image.idBackView.isLoadSuccess) {
            errorInfo = image.getString(StringResourceIds.ID_card_back_photo);
        }else if (TextUtils.isEmpty(Person) || !image.personWithIdView.isLoadSuccess) {
            errorInfo = image.getString(StringResourceIds.ID_person_with_card);
        }else if (TextUtils.isEmpty(shopPic) || !image.shopPicView.isLoadSuccess) {
            errorInfo = image.getString(StringResourceIds.shop_pic);
        }
         
         if(!TextUtils.isEmpty(errorInfo)) {
             image.showDialogQuiet(image,image.getString(StringResourceIds.tip), errorInfo, true);
         }else{
             // The screen's own intent is reused, so any extras it already carries also reach
             // ConfirmUploadInfo.
             Intent intent = image.getIntent();
             intent.putExtra(PhotoType.FRONT.toString(),Front);
             intent.putExtra(PhotoType.BACK.toString(),Back);
             intent.putExtra(PhotoType.INHAND.toString(),Person);
             intent.putExtra(PhotoType.SHOPPIC.toString(),shopPic);
             intent.putExtra(PhotoType.BUS_LIC.toString(),busLience);
             intent.setClass(image, ConfirmUploadInfo.class);
             image.startActivity(intent);
         }

    }
}
