/*
 * Runnable that logs a start marker and hands six picture paths and two flags to ZZTong's
 * uploadCardPhotos. The values are captured at construction and passed in the same order.
 */
package com.midario.pos.hp;

import com.midario.zztong.hp.log.Logger;

class UploadPicturesRunnable implements Runnable {

    final ZZTong tong;
    final String picturePathA;
    final String picturePathB;
    final String picturePathC;
    final String picturePathD;
    final String picturePathE;
    final String picturePathF;
    final boolean flagG;
    final boolean flagH;

    UploadPicturesRunnable(ZZTong tong, String picturePathA, String picturePathB, String picturePathC, String picturePathD, String picturePathE, String picturePathF, boolean flagG, boolean flagH) {
        this.tong = tong;
        this.picturePathA = picturePathA;
        this.picturePathB = picturePathB;
        this.picturePathC = picturePathC;
        this.picturePathD = picturePathD;
        this.picturePathE = picturePathE;
        this.picturePathF = picturePathF;
        this.flagG = flagG;
        this.flagH = flagH;
    }

    @Override
    public void run() {
        Logger.error("FDL", "-----upLoadCameraPics--start----");
        // The argument order must match uploadCardPhotos exactly. All six paths share one type, so
        // the compiler cannot catch a swapped pair.
        tong.uploadCardPhotos(picturePathA, picturePathB, picturePathC, picturePathD, picturePathE, picturePathF, flagG, flagH);
    }

}
