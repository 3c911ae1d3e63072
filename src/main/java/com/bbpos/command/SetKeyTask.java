/*
 * Sends a 12-character key to the reader, either unchanged through the active DeviceDelegate or as
 * a SET_KEY command with a six-byte DF04 TLV. On the command path, the input must be exactly 12
 * characters, read as six pairs of decimal digits.
 */
package com.bbpos.command;

final class SetKeyTask implements Runnable {

  private final String data;

  SetKeyTask(ReaderController reader, String data) {
    this.data = data;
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
        DeviceDelegate.current.setKey(data);
      } else {
        // Length is checked before parsing, so 11 or 13 characters fail here.
        if (data.length() != 12) {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }

        // each pair of decimal digits becomes one byte
        byte[] bytes;
        try {
          bytes = new byte[data.length()/2];
          String byteStr;
          for (int i=0; i<data.length()-1; i+=2) {
            byteStr = data.substring(i, i+2);
            // Pairs are parsed as decimal, not hex: "123456789012" yields the bytes 12, 34, 56,
            // 78, 90, 12. A pair such as "AB" throws and is reported as INPUT_INVALID.
            bytes[i/2] = (byte) Integer.parseInt(byteStr);
          }
        } catch (Exception e1) {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          return;
        }

        String bytesHex = TlvUtil.toHex(bytes);

        String tag = "DF04";
        // Six bytes give twelve hex characters and a declared length of 6.
        String tagData = tag + TlvUtil.toHex(bytesHex.length()/2) + bytesHex;

        ReaderController.setCommandState(0);
        ReaderController.currentCommand = new Command(CommandCodes.SET_KEY, (byte) 0, (byte) 0, TlvUtil.hexToBytes(tagData));
        ReaderController.commLink.sendCommand(ReaderController.currentCommand);
      }
    }
  }
}
