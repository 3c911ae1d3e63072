/*
 * Turns Bluetooth scan and connection events into numbered messages on the controller's handler,
 * which maps them to SwiperCallback calls; each post is skipped if the handler is null.
 */
package com.zaldalia.p27.lib.cdc;

import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;
import com.zaldalia.p27.lib.crypto.ByteUtils;

class CdcConnectionListener implements ConnectionListener {
    
    final CdcSwiperController controller;

    CdcConnectionListener(CdcSwiperController controller) {
        this.controller = controller;
    }

    public void onScanState(int state, BluetoothDevice2 device) {
        ByteUtils.logDebugOut("CDCSwiperController", "state::" + state);
        // Refreshes the device list first, since message 1063 hands controller.devices to
        // onDevicesFound.
        if (state == 1) {
            controller.refreshDevices();
            if (controller.handler != null) {
                controller.handler.sendEmptyMessage(1063);
            }
        } else if (state == 0) {
            // Stops the scan before reporting it finished with message 1064.
            controller.blueManager.stopScan();
            if (controller.handler != null) {
                controller.handler.sendEmptyMessage(1064);
            }
        }
    }

    public void onConnectState(int state, BluetoothDevice2 device) {
        ByteUtils.logDebugOut("CDCSwiperController", "state::" + state);
        // Stored for every state, so a disconnect also overwrites the current device.
        controller.device = device;

        if (state == 0) {
            if (controller.handler != null) {
                controller.handler
                        .sendEmptyMessage(1002);
            }
        } else if (state == 1) {
            if (controller.handler != null) {
                controller.handler
                        .sendEmptyMessage(1001);
            }
        }else {
        	if (controller.handler != null) {
        		controller.handler
        		.sendEmptyMessage(1004);
        	}
        }
    }
}
