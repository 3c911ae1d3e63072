/*
 * Sends a boolean setting to the reader, either through the active DeviceDelegate or as a SET_FLAG
 * command whose payload is a one-byte TLV under tag DE.
 */
package com.bbpos.command;

final class SetFlagTask implements Runnable {

  private final boolean flag;

  SetFlagTask(ReaderController reader, boolean flag) {
    this.flag = flag;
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
        DeviceDelegate.current.setFlag(flag);
        return;
      }

      String tag = "DE";
      String messageData;
      // The encoding is inverted relative to the boolean: true is sent as 00 and false as 01.
      if (flag) {
        messageData = "00";
      } else {
        messageData = "01";
      }
      // The value is always one byte, so the length is 2/2 = 1.
      tag += TlvUtil.toHex(messageData.length()/2) + messageData;

      ReaderController.setCommandState(0);
      ReaderController.currentCommand = new Command(CommandCodes.SET_FLAG, (byte) 0, (byte) 0, TlvUtil.hexToBytes(tag));
      ReaderController.commLink.sendCommand(ReaderController.currentCommand);
    }
  }
}
