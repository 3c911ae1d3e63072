/*
 * Click handler for the four-elements form. At click time it reads the screen's account number,
 * name, ID number and phone number and passes them to the VPOS check.
 */
package com.midario.pos.hp;

import android.view.View;

import com.midario.zztong.hp.klf.FourElementsScreen;

class FourElementsClickListener implements View.OnClickListener {

    final VposMessageHandler outer;
    final VPOS vpos;
    final FourElementsScreen screen;

    FourElementsClickListener(VposMessageHandler outer, VPOS vpos, FourElementsScreen screen) {
        this.outer = outer;
        this.vpos = vpos;
        this.screen = screen;
    }

    @Override
    public void onClick(View v) {
        vpos.checkSwipeCardFourElements(screen.accountNumber,screen.name,screen.idNumber,screen.phoneNumber);
    }

}
