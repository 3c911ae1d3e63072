package com.zaldalia.p27.lib.cdc;

import android.os.Handler;
import android.os.Message;

import com.zaldalia.p27.lib.crypto.ByteUtils;

import java.util.Map;

class CdcMessageHandler extends Handler {

    final CdcSwiperController controller;

    CdcMessageHandler(CdcSwiperController controller) {
        this.controller = controller;
    }

    public void handleMessage(Message msg) {
        Map<String, String> cardInfo;
        switch (msg.what) {
            case 1001:
                // connected
                controller.busy = false;
                controller.callback.onConnected();
                controller.stopScan();
                break;
            case 1002:
                controller.busy = false;
                controller.callback.onStopped();
                break;
            case 1003:
                controller.busy = false;
                controller.callback.onBluetoothDisabled();
                break;
            case 1004:
                controller.busy = false;
                ByteUtils.logDebugOut("CDCSwiperController","DcConstant.STATE_DISCONNECTED");
                controller.callback.onDisconnected();
                break;
            case 1014:
                // device opened, card detected
                controller.busy = true;
                controller.dealOpenDevice(controller.resultMap);
                break;
            case 1021:
                // magnetic stripe card: read the track data
                controller.busy = true;
                new Thread(new PinTask(this)).start();
                break;
            case 1022:
                controller.busy = false;
                controller.cardInfo = controller.getTrackInfo(controller.resultMap);
                if (controller.cardInfo!=null){
                    controller.swipeMode = '\u0001';
                    cardInfo = controller.cardInfo;
                    cardInfo.put("ICCARDFLAG", "00");
                    controller.callback.onTransactionData(controller.cardInfo);
                }
                break;
            case 1025:
                // IC card: run the PBOC transaction
                controller.busy = true;
                new Thread(new TransactionTask(this)).start();
                break;
            case 1026:
                controller.busy = false;
                controller.cardInfo = controller.dealPbocTransTlv(controller.resultMap);
                if(controller.cardInfo != null){
                    controller.swipeMode = '\u0002';
                    cardInfo = controller.cardInfo;
                    cardInfo.put("ICCARDFLAG", "01");
                    controller.callback.onTransactionData(controller.cardInfo);
                }
                break;
            case 1063:
                ByteUtils.logDebugOut("CDCSwiperController","DcConstant.STATE_SCAN_SUCCESS");
                controller.callback.onDevicesFound(controller.devices);
                break;
            case 1064:
                ByteUtils.logDebugOut("CDCSwiperController","DcConstant.STATE_SCAN_OVER");
                controller.callback.onScanFinished();
                break;
            default:
        }
    }

}
