/*
 * Sends a SET_AMOUNT command built from currency settings and an optional timeout. After the
 * common link and readiness checks, it refuses with CMD_NOT_SUPPORT when a DeviceDelegate is
 * active. Otherwise it encodes currencyCharacters (DF32), currencyCode (5F2A) and setAmountTimeout
 * (DF65), in that order.
 */
package com.bbpos.command;

import java.util.Hashtable;

final class SetAmountTask implements Runnable {

  /**
   * Must be non-null here, and currencyCode is the only required key.
   */
  private final Hashtable params;

  SetAmountTask(ReaderController reader, Hashtable params) {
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
        Object object;

        object = params.get("currencyCharacters");
        if (object != null) {
          String dataString;
          // Optional; a present value that toTlv cannot encode stops the task with INPUT_INVALID.
          if ((dataString = TlvUtil.toTlv(object, "DF32")) == null) {
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
          data += dataString;
        }

        object = params.get("currencyCode");
        if (object != null) {
          String dataString;
          // Unlike the other keys, a missing currencyCode is itself an error, so a map holding
          // only currencyCharacters and setAmountTimeout sends nothing.
          if ((dataString = TlvUtil.toTlv(object, "5F2A")) == null) {
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
          data += dataString;
        } else {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }

        object = params.get("setAmountTimeout");
        if (object != null) {
          String dataString;
          // Optional and encoded last, so it follows the currency fields in the payload.
          if ((dataString = TlvUtil.toTlv(object, "DF65")) == null) {
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
          data += dataString;
        }

        // setAmount
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SET_AMOUNT, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
