/*
 * Submits a PIN entered by the user. With a DeviceDelegate active, the PIN is passed on unchanged.
 * Otherwise it must be 4 to 12 decimal digits; it is then packed one digit per byte into a DF28
 * TLV and sent as a PIN_ENTRY command. A PIN that fails the digit check is reported as
 * INPUT_INVALID and handed to the controller's invalid-PIN handling.
 */
package com.bbpos.command;

import java.io.ByteArrayOutputStream;
import java.util.regex.Pattern;

final class PinTask implements Runnable {

  private ReaderController reader;
  private final String pin;

  PinTask(ReaderController reader, String pin) {
    this.reader = reader;
    this.pin = pin;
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
        DeviceDelegate.current.sendPin(pin);
      } else {
        if (Pattern.matches("\\d{4,12}", pin)) {

          // one byte per PIN digit
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] bytes = null;
          for (int i = 0; i < pin.length(); i++) {
            // Each digit becomes a byte holding its own value, so "1234" gives the four bytes 1,
            // 2, 3, 4.
            baos.write(Integer.parseInt(pin.substring(i, i+1)));
          }
          bytes = baos.toByteArray();
          String encryptedPinStr = TlvUtil.toHex(bytes);

          String data = "";
          // The length in bytes is half the hex length, which is 4 for a four-digit PIN.
          String encryptedPinStrLength = TlvUtil.toHex(encryptedPinStr.length()/2);
          data += "DF28" + encryptedPinStrLength + encryptedPinStr;

          ReaderController.setCommandState(0);
          ReaderController.currentCommand = new Command(CommandCodes.PIN_ENTRY, (byte) 0, (byte) 0, TlvUtil.hexToBytes(data));
          ReaderController.commLink.sendCommand(ReaderController.currentCommand);

        } else {
          ReaderController.listener.onError(ReaderError.INPUT_INVALID, "");
          // Runs after the error callback, so the listener hears of the bad input before the
          // controller reacts to it.
          reader.handleInvalidPin();
        }
      }
    }
  }
}
