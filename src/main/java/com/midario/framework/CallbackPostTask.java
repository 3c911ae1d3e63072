/*
 * Posts form parameters in the background and reports the reply to a NetResponseCallback instead
 * of an activity, in the same connect, session-check, deliver order as ActivityPostTask.
 */
package com.midario.framework;

import com.midario.framework.task.MyAsyncTask;

import java.util.Hashtable;

final class CallbackPostTask extends MyAsyncTask<Void, Void, Void>
{
    final String url;
    final Hashtable<String, String> params;
    final NetResponseCallback callback;

    CallbackPostTask(String url, Hashtable<String, String> params, NetResponseCallback callback)
    {
        super();
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        Hashtable<String, Object> ret = NetworkSender.connectDo(url, params);
        NetworkSender.checkSessionExpired(ret, NetworkSender.contentType == 2);
        // A null callback is allowed: the request still runs and the expiry check still fires, and
        // only delivery is skipped; the third argument is always false here.
        if(callback != null) {
            callback.onNetResponse(url, ret, false, (NetworkSender.contentType == 2));
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    }
}
