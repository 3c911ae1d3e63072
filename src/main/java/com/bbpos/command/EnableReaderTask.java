/*
 * Turns reader power on, skipping the link and readiness checks the other tasks make.
 */
package com.bbpos.command;

final class EnableReaderTask implements Runnable {

  EnableReaderTask(ReaderController reader) {
  }

  @Override
  public final void run() {
    ReaderPower.setEnabled(true);
  }
}
