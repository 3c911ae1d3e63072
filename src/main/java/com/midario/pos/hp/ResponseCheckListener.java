/*
 * Dialog button that inspects a server response after a signature upload. It parses respData and
 * reads responseCode. If respData is missing or the code differs, it posts a re-upload of the
 * signature to the UI thread; otherwise it locks the signature area and reveals the next button.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.view.View;

import com.midario.framework.ResponseParser;

import java.util.Hashtable;

class ResponseCheckListener implements DialogInterface.OnClickListener {

    final TransferSuccessed activity;
    final Hashtable response;

    ResponseCheckListener(TransferSuccessed activity, Hashtable response) {
        super();
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A missing respData key yields null, which counts as needing a new signature.
        final byte[] respData = (byte[]) response.get("respData");
        // 未返回 S364 时重新上传签名
        final boolean isNeedSign = !(respData != null
                && "S364"
                        .equals(ResponseParser.parseLuaTableMode(respData,
                                activity.persistent)
                                .getValue("responseCode")));

        if (isNeedSign) {
            // The re-upload goes through RefreshTransferTask on the UI thread instead of running
            // inline.
            activity.runOnUiThread(new RefreshTransferTask(this));
        } else {

            // On the accepted code the signature cannot be tapped again, and the flow continues
            // through the next button.
            activity.findViewById(ViewIds2.signature_container)
                    .setClickable(false);
            activity.findViewById(ViewIds2.nextButton).setVisibility(
                    View.VISIBLE);
        }
    }
}
