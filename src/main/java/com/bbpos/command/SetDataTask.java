/*
 * Sends a hex string as a DF3B TLV in a SET_DATA command, or passes the original text unchanged to
 * the active DeviceDelegate. Null text is treated as empty, and non-empty text that is not hex is
 * rejected with INPUT_INVALID.
 */
package com.bbpos.command;

final class SetDataTask implements Runnable {

  private final String text;

  SetDataTask(ReaderController reader, String text) {
    this.text = text;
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
        // The delegate receives the raw field, so null is passed through and no hex check applies.
        DeviceDelegate.current.setData(this.text);
        return;
      }
      
      String text = this.text;
      if (text == null) {
        text = "";
      }
      if (!text.equals("") && !TlvUtil.isHexString(text)) {
        ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
        return;
      }

      String tag = "DF3B";
      String messageData = text;
      // The length field is half the hex length: "A1B2" gives a length of 2, and empty text gives
      // 0.
      tag += TlvUtil.toHex(messageData.length()/2) + messageData;

      ReaderController.setCommandState(0);
      ReaderController.currentCommand = new Command(CommandCodes.SET_DATA, (byte) 0, (byte) 0, TlvUtil.hexToBytes(tag));
      ReaderController.commLink.sendCommand(ReaderController.currentCommand);
    }
  }
}
