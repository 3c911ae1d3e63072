/*
 * Receives connection events and turns each one into a main-thread call on the owning
 * DeviceCommunicator. Errors, replies and cancels also post a dequeue onto the owner's
 * callbackHandler, so the next queued command goes out. Received data and status are paired with
 * the oldest send time through nextSendTime.
 */
package com.landicorp.device.comm;

import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallback;

/**
 * Relays events of the device connection to the main thread and
 * posts a check to the thread that initialised the communicator.
 */
 class DeviceEventRelay implements CommunicationCallback {
  final DeviceCommunicator owner;


  DeviceEventRelay(DeviceCommunicator owner) {

    this.owner = owner;
  }

  /**
   * Progress bytes go to onData with no send time and no queue check.
   */
  @Override
  public void onProgress(final byte[] bytes) {
    owner.mainHandler.post(new Runnable() {
      public void run() {
        owner.onData(bytes);
      }
    });
  }

  @Override
  public void onError(final int level, final String str) {
    // Levels 12 and 13 are not passed to onStatus, but they still reach the queue check below.
    if (level != 12 && level != 13) {
      owner.mainHandler.post(new Runnable() {
        public void run() {
          owner.onStatus(level, str, DeviceCommunicator.nextSendTime(owner));
        }
      });
    }
    postCheck();
  }

  /**
   * Running dequeue through callbackHandler keeps queue advancement on the thread that init chose,
   * not on the connection's callback thread.
   */
  public void postCheck() {
    owner.callbackHandler.post(new Runnable() {
      public void run() {
        OnCheck();
      }
    });
  }


  private void OnCheck() {
    owner.dequeue();
  }

  @Override
  public void onReceive(final byte[] bytes) {
    Log.d("AbstractReader", "Recv Data from M35: " + bytes.length + " bytes");
    owner.mainHandler.post(new Runnable() {
      public void run() {
        owner.onDataWithTime(bytes, DeviceCommunicator.
            nextSendTime(owner));
      }
    });
    postCheck();
  }

  /**
   * Close posts no check, so it does not advance the queue.
   */
  @Override
  public void onClose() {
    owner.mainHandler.post(new Runnable() {
      public void run() {
        owner.onCloseSession();
      }
    });
  }

  @Override
  public void onCancel() {
    // Cancel empties all three lists before onOpen and the check, so the dequeue that follows
    // finds nothing to send.
    owner.pendingSendTimes.clear();
    owner.pendingCommands.clear();
    owner.pendingTimeouts.clear();
    owner.mainHandler.post(new Runnable() {
      public void run() {
        owner.onOpen();
      }
    });
    postCheck();
  }


}
