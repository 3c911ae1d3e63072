/*
 * Dialog button listener that opens ConnectSwiperActivity from the ZZTong screen and waits for its
 * result, whichever button was pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;

class ConnectSwiperForResultListener implements DialogInterface.OnClickListener {

    final ZZTong tong;

    ConnectSwiperForResultListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(tong, ConnectSwiperActivity.class);
        // The result comes back to tong under request code 1024.
        tong.startActivityForResult(i, 1024);
    }

}
