/*
 * Sends an APDU to the card reader, either through the active DeviceDelegate or as a SEND_APDU
 * command over the shared comm link. Before anything is sent, run checks that the link exists and
 * that the listener is ready, and starts audio first when the link is in audio mode. Each failed
 * check reports to the listener and stops the task.
 */
package com.bbpos.command;

import java.util.Hashtable;

final class ApduTask implements Runnable {

  /**
   * Caller-supplied map read for the keys apdu and apduLength.
   */
  private final Hashtable params;

  ApduTask(ReaderController reader, Hashtable params) {
    this.params = params;
  }

  @Override
  public final void run() {
    if (ReaderController.commLink == null) {
      ReaderController.listener.onError(ReaderError.COMM_LINK_UNINITIALIZED, "");
    } else if (!ReaderController.listener.isReady()) {
      ReaderController.listener.onNotReady();
    } else {
      // In audio mode with no delegate, audio must be running before a command can go out. If
      // starting it fails and there is still no delegate, the task returns without any listener
      // callback.
      if (ReaderController.commLink.getCommMode() == CommMode.AUDIO && !ReaderController.commLink.audioStarted && DeviceDelegate.current == null) {
        ReaderController.commLink.startAudio();
        if (!ReaderController.commLink.audioStarted && DeviceDelegate.current == null)
          return;
      }

      if (DeviceDelegate.current != null) {
        try {
          String data = (String) params.get("apdu");
          // Concatenating with "" turns any value into text, so a missing length becomes "null",
          // fails to parse, and is reported as INPUT_INVALID by the catch below.
          int dataLength = Integer.parseInt("" + params.get("apduLength"));
          DeviceDelegate.current.sendApdu(data, dataLength);
        } catch (Exception e) {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }
      } else {
        String data = "";
        try {
          Object object = params.get("apdu");
          if (object != null) {
            String dataString;
            // apdu is required and is wrapped under tag DF14; a null from toTlv means the value
            // could not be encoded.
            if ((dataString = TlvUtil.toTlv(object, "DF14")) == null) {
              ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
              return;
            }
            data += dataString;
          } else {
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
          // apduLength is optional on this path and, when present, is appended after the apdu as
          // DF43.
          object = params.get("apduLength");
          if (object != null) {
            String dataString;
            if ((dataString = TlvUtil.toTlv(object, "DF43")) == null) {
              ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
              return;
            }
            data += dataString;
          }
        } catch (Exception e) {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SEND_APDU, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
