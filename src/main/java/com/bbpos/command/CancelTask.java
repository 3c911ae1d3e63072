/*
 * Cancels the current reader operation. After the shared link and readiness checks, it calls the
 * delegate's cancel when one is set, and otherwise sends a CANCEL command with no payload over the
 * comm link.
 */
package com.bbpos.command;

final class CancelTask implements Runnable {

  CancelTask(ReaderController reader) {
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
        DeviceDelegate.current.cancel();
      } else {
        // The command is stored in currentCommand before sending, so the shared controller state
        // names the command in flight.
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.CANCEL, (byte) 0, (byte) 0, null);
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
