/*
 * Asks the reader to show a text message. The active DeviceDelegate handles it through sendText;
 * otherwise a SHOW_DISPLAY command is sent carrying the TEXT_MESSAGE code in a DF59 TLV.
 */
package com.bbpos.command;

final class SendTextTask implements Runnable {

  SendTextTask(ReaderController reader) {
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
        DeviceDelegate.current.sendText();
      } else {
        String tag1 = "DF59";
        // Only the DF59 value differs from SendDisplayTask; both requests go out under the
        // SHOW_DISPLAY command code.
        String data1 = TlvUtil.toHex(CommandCodes.TEXT_MESSAGE);

        String data = "";
        data += tag1 + TlvUtil.toHex(data1.length()/2) + data1;

        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SHOW_DISPLAY, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
