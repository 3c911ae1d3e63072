/*
 * Stops the reader's current operation, calling stop on the active DeviceDelegate or sending a
 * STOP command with no payload after the common link and readiness checks.
 */
package com.bbpos.command;

final class StopTask implements Runnable {

  StopTask(ReaderController reader) {
  }

  @Override
  public final void run() {
    if (ReaderController.commLink == null) {
      ReaderController.listener.onError(ReaderError.COMM_LINK_UNINITIALIZED, "");
    } else if (!ReaderController.listener.isReady()) {
      ReaderController.listener.onNotReady();
    } else {
      // If audio fails to start and no delegate appears, the task ends without notifying the
      // listener.
      if (ReaderController.commLink.getCommMode() == CommMode.AUDIO && !ReaderController.commLink.audioStarted && DeviceDelegate.current == null) {
        ReaderController.commLink.startAudio();
        if (!ReaderController.commLink.audioStarted && DeviceDelegate.current == null)
          return;
      }

      if (DeviceDelegate.current != null) {
        DeviceDelegate.current.stop();
      } else {
        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.STOP, (byte) 0, (byte) 0, null);
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
