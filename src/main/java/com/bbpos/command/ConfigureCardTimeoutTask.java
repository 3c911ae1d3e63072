/*
 * Sends a CONFIGURE_CARD_TIMEOUT command carrying optional card-check and application-selection
 * timeouts plus an auto-selection setting. After the common link and readiness checks, it reports
 * CMD_NOT_SUPPORT when a DeviceDelegate is active. Otherwise it encodes each present parameter as
 * a TLV, resets the stored application list and sends the command over the comm link.
 */
package com.bbpos.command;

import java.util.ArrayList;
import java.util.Hashtable;

final class ConfigureCardTimeoutTask implements Runnable {

  /**
   * A null map is allowed and yields a command with no payload.
   */
  private final Hashtable params;

  ConfigureCardTimeoutTask(ReaderController reader, Hashtable params) {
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
              // Parameters are appended in the order DF60, DF64, DF23, and absent keys are
              // skipped. A present value for which toTlv returns null stops the task with
              // INPUT_INVALID and sends nothing.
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
            // Exceptions thrown while encoding are also reported as INPUT_INVALID, and the command
            // is never built.
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
        }
        // The shared application list is emptied before the command goes out.
        ReaderController.applications = new ArrayList();
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.CONFIGURE_CARD_TIMEOUT, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
