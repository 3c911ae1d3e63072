/*
 * Sends hex-encoded display text in a SET_DISPLAY_TEXT command, and refuses the request with
 * CMD_NOT_SUPPORT when a DeviceDelegate is active. Null text counts as empty; any other text must
 * be a hex string.
 */
package com.bbpos.command;

final class SetDisplayTextTask implements Runnable {

  private final String text;

  SetDisplayTextTask(ReaderController reader, String text) {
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
        ReaderController.listener.onError(ReaderError.CMD_NOT_SUPPORT, "");
        return;
      }

      String text = this.text;
      if (text == null) {
        text = "";
      }
      // Empty text still sends a command, whose payload is just the fixed prefix.
      if (text.equals("") || TlvUtil.isHexString(text)) {
        // The text is appended after the fixed prefix with no length field of its own, so "41"
        // yields the payload DD040000000041.
        String tag = "DD0400000000"+text;
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SET_DISPLAY_TEXT, (byte) 0, (byte) 0, TlvUtil.hexToBytes(tag));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      } else {
        ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
      }
    }
  }
}
