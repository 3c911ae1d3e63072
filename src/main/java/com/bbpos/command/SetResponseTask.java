/*
 * Feeds a response into the controller as if it had come from the reader: the bytes become
 * ReaderController.responseData and processResponse(0) runs on them. Nothing is sent over the
 * link, and a DeviceDelegate gets CMD_NOT_SUPPORT.
 */
package com.bbpos.command;

final class SetResponseTask implements Runnable {

  private ReaderController reader;
  private final byte[] response;

  SetResponseTask(ReaderController reader, byte[] response) {
    this.reader = reader;
    this.response = response;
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
        // The field is assigned first so that it holds these bytes when processResponse(0) is
        // called.
        ReaderController.responseData = response;
        ReaderController.processResponse(0);
      }
    }
  }
}
