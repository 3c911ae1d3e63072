/*
 * Dialog button handler that calls finishActivity on the qualification screen when the user
 * confirms.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class QualificationConfirmListener implements DialogInterface.OnClickListener {

    final QualificationInformation information;

    QualificationConfirmListener(QualificationInformation information) {
        this.information = information;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        information.finishActivity();
        
    }

}
