/*
 * Asks the reader to show a display message by sending SHOW_DISPLAY with the DISPLAY_MESSAGE code
 * in a DF59 TLV. When a DeviceDelegate is active, the request is refused with CMD_NOT_SUPPORT.
 */
package com.bbpos.command;

final class SendDisplayTask implements Runnable {

  SendDisplayTask(ReaderController reader) {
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
        String tag1 = "DF59";
        // The message code is hex-encoded and its length field is half the hex length.
        // SendTextTask builds the same TLV with TEXT_MESSAGE instead.
        String data1 = TlvUtil.toHex(CommandCodes.DISPLAY_MESSAGE);

        String data = "";
        data += tag1 + TlvUtil.toHex(data1.length()/2) + data1;

        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SHOW_DISPLAY, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);

      }
    }
  }
}
