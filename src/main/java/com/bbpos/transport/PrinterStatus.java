/*
 * Outcome of a print request: success, or why the printer could not print.
 */
package com.bbpos.transport;

public enum PrinterStatus {
    SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, BUSY
}
