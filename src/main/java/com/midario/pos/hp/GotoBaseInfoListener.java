/*
 * Dialog button handler that opens BaseInfo. If BaseInfo is already on the back stack, CLEAR_TOP
 * removes the activities above it instead of stacking a new copy.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;

class GotoBaseInfoListener implements DialogInterface.OnClickListener {

    final Newphone newphone;

    GotoBaseInfoListener(Newphone newphone) {
        this.newphone = newphone;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(newphone, BaseInfo.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newphone.startActivity(intent);
    }

}
