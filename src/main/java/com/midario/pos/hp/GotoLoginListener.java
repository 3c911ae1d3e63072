/*
 * Dialog button handler that opens LoginActivity and then finishes the password screen, so Back
 * does not return to it.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;

class GotoLoginListener implements DialogInterface.OnClickListener {
    final ModifyLoginPassword password;

    GotoLoginListener(ModifyLoginPassword password) {
        this.password = password;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(password, LoginActivity.class);
        password.startActivity(intent);
        password.finish();
    }
    

}
