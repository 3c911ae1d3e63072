/*
 * Sends a raw query string to a complete URL in the background through NetworkSender.connectDoUrl
 * and passes the reply to the BaseActivity's setRequest.
 */
package com.midario.framework;

import com.midario.framework.task.MyAsyncTask;

import java.util.Hashtable;

final class ActivityUrlTask extends MyAsyncTask<Void, Void, Void>
{
    final String url;
    final String data;
    final BaseActivity activity;
    final boolean showProgress;

    ActivityUrlTask(String url, String data, BaseActivity activity, boolean showProgress)
    {
        super();
        this.url = url;
        this.data = data;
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
        // Unlike the form-post tasks, no session-expiry check runs here, so an S131 reply does not
        // clear the exchanged key.
        Hashtable<String, Object> ret = NetworkSender.connectDoUrl(url, data);
        activity.setRequest(url, ret, showProgress, (NetworkSender.contentType == 2));
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
    }
}
