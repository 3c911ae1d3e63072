/*
 * Opens a session with the reader, either through the active DeviceDelegate or by sending an
 * OPEN_SESSION command with no payload after the common link and readiness checks.
 */
package com.bbpos.command;

final class OpenSessionTask implements Runnable {

  OpenSessionTask(ReaderController reader) {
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
        DeviceDelegate.current.openSession();
      } else {
        // transactionStarted is set only on the comm-link path, and before the command is sent, so
        // the shared flag is already true when sending begins.
        ReaderController.transactionStarted = true;
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.OPEN_SESSION, (byte) 0, (byte) 0, null);
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
