/*
 * Sends the user's chosen option to the reader, through the active DeviceDelegate or as a
 * SELECT_OPTION command with the option in a DF24 TLV, after the common link and readiness checks.
 */
package com.bbpos.command;

final class SelectOptionTask implements Runnable {

  private final int option;

  SelectOptionTask(ReaderController reader, int option) {
    this.option = option;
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
        DeviceDelegate.current.selectOption(option);
      } else {
        // The option is hex-encoded as an Integer, and the length field is half the resulting hex
        // length, so an encoding of N hex characters declares N/2 bytes.
        String optionHex = TlvUtil.toHex(Integer.valueOf(option), Integer.class);
        String tag = "DF24";
        String messageData = tag + TlvUtil.toHex(optionHex.length()/2) + optionHex;
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SELECT_OPTION, (byte) 0, (byte) 0, TlvUtil.hexToBytes(messageData));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
