/*
 * Starts PIN entry on the reader, either through the active DeviceDelegate or with a PIN_ENTRY
 * command.
 */
package com.bbpos.command;

final class StartPinEntryTask implements Runnable {

  StartPinEntryTask(ReaderController reader) {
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
        DeviceDelegate.current.startPinEntry();
      } else {
        // Uses the same command code and tag as PinTask but with an empty value, so the TLV
        // declares a length of 0 and carries no digits.
        String tag = "DF28";
        String value = "";
        String data = tag + TlvUtil.toHex(value.length()/2) + value;
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.PIN_ENTRY, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
