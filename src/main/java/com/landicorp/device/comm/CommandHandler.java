/*
 * Runs device operations on the looper it is given and posts every result back through the owner's
 * mainHandler, so callbacks run on that handler's thread. Each message code selects one operation
 * on the owner's connection. The outcome picks a small Runnable that invokes connectionCallback,
 * closeCallback, statusListener or a status method on the owner. Callback fields are checked
 * before posting, and a null callback means no notification is posted.
 */
package com.landicorp.device.comm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.landicorp.bluetooth.DownloadListener2;
import com.landicorp.robert.comm.api.ConnectListener;
import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import java.util.List;
import java.util.Timer;

class CommandHandler extends Handler
{
  /**
   * The DeviceCommunicator whose connection, callbacks, mainHandler and eventRelay all the cases
   * use.
   */
  final DeviceCommunicator owner;

  public CommandHandler(DeviceCommunicator paramDeviceCommunicator, Looper paramLooper)
  {
    super(paramLooper);
    this.owner = paramDeviceCommunicator;
  }

  // what: 0 open, 1 disconnect, 2 send, 3 download, 4 close, 5 connect with timeout
  public void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    case 0:
      // obj carries the string passed to open; a return of 0 counts as success, and any other
      // value is reported as a failure.
      if (this.owner.connection.open((String)paramMessage.obj) == 0)
      {
        if (this.owner.connectionCallback != null)
          this.owner.mainHandler.post(new OpenSuccessNotifier(this));
        break;
      }
      if (this.owner.connectionCallback != null)
        this.owner.mainHandler.post(new OpenFailedNotifier(this));
      break;
    case 1:
      if (this.owner.connection != null)
        this.owner.connection.disconnect();
      if (this.owner.closeCallback != null)
        this.owner.mainHandler.post(new DisconnectCleanupTask(this));
      break;
    case 2:
    {
      // The merged bytes serve only the byte-count log; the original list goes to send, together
      // with arg1 and eventRelay.
      byte[] arrayOfByte = BluetoothCommManager.mergePackets((List)paramMessage.obj);
      Log.d("AbstractReader", "Send Data 2 M35: " + arrayOfByte.length + " bytes");
      // A non-zero send result posts the error status and then calls eventRelay.postCheck.
      if (this.owner.connection.send((List)paramMessage.obj, paramMessage.arg1, this.owner.eventRelay) != 0)
      {
        this.owner.mainHandler.post(new SendErrorNotifier(this));
        this.owner.eventRelay.postCheck();
      }
      break;
    }
    case 3:
    {
      String str = (String)paramMessage.getData().get("filepath");
      this.owner.connection.download(str, (DownloadListener2)paramMessage.obj);
      break;
    }
    case 4:
      if (this.owner.connection != null)
        this.owner.connection.close();
      if (this.owner.statusListener != null)
        this.owner.mainHandler.post(new ReadCompleteNotifier(this));
      break;
    case 5:
    {
      Bundle localBundle = paramMessage.getData();
      // The timer starts before connect because connect runs on this thread; the success and
      // failure tasks cancel it. BUNDLE_TIMEOUT is used as a delay in milliseconds, and a
      // non-daemon Timer keeps its thread alive until it is cancelled.
      Timer localTimer = new Timer(false);
      localTimer.schedule(new OpenTimeoutTimerTask(this, localTimer), localBundle.getInt("BUNDLE_TIMEOUT"));
      if (this.owner.connection.connect(localBundle.getString("BUNDLE_DEVICEID"), this.owner.eventRelay, (ConnectListener)paramMessage.obj) == 0)
      {
        if (this.owner.connectionCallback != null)
          this.owner.mainHandler.post(new OpenSuccessCancelTask(this, localTimer));
        break;
      }
      if (this.owner.connectionCallback != null)
        this.owner.mainHandler.post(new OpenFailedCancelTask(this, localTimer));
      break;
    }
    default:
      break;
    }
  }
}
