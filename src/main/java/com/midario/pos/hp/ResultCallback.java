/*
 * Network response callback that closes the progress dialog on every response, whether it
 * succeeded, failed or was canceled. It ignores the path and params.
 */
package com.midario.pos.hp;

import java.util.Hashtable;

import com.midario.framework.NetResponseCallback;

class ResultCallback implements NetResponseCallback {
    final ZZTong tong;
    ResultCallback (ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onNetResponse(String path, Hashtable<String, Object> params,
                              boolean result, boolean canceled) {
        tong.dismissProgressDialog();
    }
}
