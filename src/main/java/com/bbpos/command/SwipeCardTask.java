/*
 * Starts a card swipe by sending a SWIPE_CARD command whose payload holds a timeout, a fixed DF02
 * option and the swipe card mode. When a DeviceDelegate is active, the command is refused with
 * CMD_NOT_SUPPORT. transactionStarted is set only after the command has been handed to the link.
 */
package com.bbpos.command;

final class SwipeCardTask implements Runnable {

  SwipeCardTask(ReaderController reader) {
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
        String tag1 = "DF39";
        // The timeout comes from the table keyed by the link's current comm mode, so each mode can
        // use its own value.
        String data = TlvUtil.toTlv(CommLink.timeoutByCommMode.get(ReaderController.commLink.getCommMode()), tag1);

        String tag2 = "DF02";
        String duKPTOption = "00";
        // DF02 always carries the single byte 00, so its length is 1.
        data += tag2 + TlvUtil.toHex(duKPTOption.length()/2) + duKPTOption;

        String swipeOption;
        String tag3 = "DF0E";
        try {
          // swipe is hardcoded
          swipeOption = TlvUtil.toTlv(CardMode.SWIPE, tag3);
          if (swipeOption == null) {
            ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
            return;
          }
          data += swipeOption;
        } catch (Exception e) {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }

        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SWIPE_CARD, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);

        ReaderController.transactionStarted = true;
      }
    }
  }
}
