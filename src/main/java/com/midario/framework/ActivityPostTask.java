/*
 * Posts form parameters off the calling thread through NetworkSender.connectDo, checks the reply
 * for an expired session, then hands the result table to the BaseActivity's setRequest from inside
 * doInBackground.
 */
package com.midario.framework;

import com.midario.framework.task.MyAsyncTask;

import java.util.Hashtable;

final class ActivityPostTask extends MyAsyncTask<Void, Void, Void>
{
    final String url;
    final Hashtable<String, String> params;
    final BaseActivity activity;
    final boolean showProgress;

    ActivityPostTask(String url, Hashtable<String, String> params, BaseActivity activity, boolean showProgress)
    {
        super();
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        Hashtable<String, Object> ret = NetworkSender.connectDo(url, params);
        // contentType is a static that parseResponseHeaders sets during connectDo, so it is read
        // only after that call; a value of 2 selects the isJson parse mode.
        NetworkSender.checkSessionExpired(ret, NetworkSender.contentType == 2);
        activity.setRequest(url, ret, showProgress, (NetworkSender.contentType == 2));
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    }
}
