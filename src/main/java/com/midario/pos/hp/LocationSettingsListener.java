/*
 * Dialog button handler that opens the system location-source settings screen and then dismisses
 * the dialog.
 */
package com.midario.pos.hp;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class LocationSettingsListener implements DialogInterface.OnClickListener {

    final ZZTong tong;

    LocationSettingsListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            tong.startActivity(intent);
            // Dismissal comes after the start call. When no activity handles the settings action,
            // the exception skips it, is printed, and the dialog stays shown.
            dialog.dismiss();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
