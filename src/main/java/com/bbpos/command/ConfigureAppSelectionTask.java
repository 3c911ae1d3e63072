/*
 * Builds and sends a CONFIGURE_APP_SELECTION command from optional timeout and auto-selection
 * settings. It runs the same link and readiness checks as the other tasks and rejects the request
 * with CMD_NOT_SUPPORT when a DeviceDelegate is active. Otherwise it encodes each present
 * parameter as a TLV and clears the stored application list before sending.
 */
package com.bbpos.command;

import java.util.ArrayList;
import java.util.Hashtable;

final class ConfigureAppSelectionTask implements Runnable {

  /**
   * May be null, in which case the command is sent with an empty payload.
   */
  private final Hashtable params;

  ConfigureAppSelectionTask(ReaderController reader, Hashtable params) {
    this.params = params;
  }

  @Override
  public final void run() {
    if (ReaderController.commLink == null) {
      ReaderController.listener.onError(ReaderError.COMM_LINK_UNINITIALIZED, "");
    } else if (!ReaderController.listener.isReady()) {
      ReaderController.listener.onNotReady();
    } else {
      if (ReaderController.commLink.getCommMode() == CommMode.AUDIO && !ReaderController.commLink.audioStarted && DeviceDelegate.current == null) {
        ReaderController.commLink.startAudio();
        if (!ReaderController.commLink.audioStarted && DeviceDelegate.current == null)
          return;
      }

      if (DeviceDelegate.current != null) {
        ReaderController.listener.onError(ReaderError.CMD_NOT_SUPPORT, "");
      } else {
        String data = "";
        if (params != null) {
          try {
            Object object;
            String dataString;
            object = params.get("checkCardTimeout");
            if (object != null) {
              // Each parameter is optional, but a present one that toTlv cannot encode aborts the
              // whole command with INPUT_INVALID. Values are appended in the fixed order DF60,
              // DF64, DF23.
              if ((dataString = TlvUtil.toTlv(object, "DF60")) == null) {
                ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
                return;
              }
              data += dataString;
            }
            object = params.get("selectApplicationTimeout");
            if (object != null) {
              if ((dataString = TlvUtil.toTlv(object, "DF64")) == null) {
                ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
                return;
              }
              data += dataString;
            }
            object = params.get("autoSelectApplication");
            if (object != null) {
              if ((dataString = TlvUtil.toTlv(object, "DF23")) == null) {
                ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
                return;
              }
              data += dataString;
            }
          } catch (Exception e) {
            // Any exception from encoding is reported the same way as an unencodable value, so
            // nothing is sent.
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
        }
        // A fresh empty list replaces ReaderController.applications, so applications from an
        // earlier selection do not carry over.
        ReaderController.applications = new ArrayList();
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.CONFIGURE_APP_SELECTION, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
