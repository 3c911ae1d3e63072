/*
 * On a long press, and only while ZZTConfig.serverConfig.logEnabled is set, copies the app's log
 * into a temp file and starts a mail intent built around that temp path. The starting path is
 * plainlog.txt under the app's data directory; LogFileFinder resolves the file that is actually
 * copied, and TempFileFactory names the templog.txt destination. With logging off, the handler
 * returns false and leaves the long press unhandled.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.view.View;

import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.pos.hp.LogMailer.FileUtils;
import com.midario.pos.hp.LogMailer.LogFileFinder;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.LogMailer.MailIntentBuilder;
import com.midario.pos.hp.LogMailer.TempFileFactory;

import java.io.File;

class SettingLogLongClickListener implements View.OnLongClickListener {

    final SettingActivity activity;

    SettingLogLongClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        if (ZZTConfig.serverConfig.logEnabled) {
            String appDirPath = activity.getApplicationInfo().dataDir;
            String logfilePath = FileUtils.buildPath(appDirPath, "plainlog.txt");
            LogFileFinder lf = LogFileFinder.forPath(logfilePath);
            String logFile = lf.findLogFile();
            TempFileFactory tf = TempFileFactory.getInstance();
            String tempLogFile = tf.getTempFilePath("templog.txt");
            Logger.error("FDL", "logFilePath:" + logfilePath);
            Logger.error("FDL", "logFile:" + logFile);
            Logger.error("FDL", "tempLogFile:" + tempLogFile);
            try {
                File srcFile = new File(logFile);
                File destFile = new File(tempLogFile);
                // The copy runs before the intent is built because the mail intent points at the
                // temp copy; if any step in the try throws, the error is logged and no mail
                // starts.
                FileUtils.copyFile(srcFile, destFile);
                Intent intent = MailIntentBuilder.buildMailIntent("crash-report@mail.example",
                        "Sample crash log", tempLogFile);
                activity.startActivity(intent);
            } catch (Exception ex) {
                Logger.errorWithStack("SettingFragment",
                        "Failed to send log.", ex);
            }
            // Returns true even when sending failed, so the press still counts as consumed.
            return true;
        }
        return false;
    }

}
