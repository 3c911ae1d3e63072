/*
 * Five outcomes of a PIN prompt: entered, timed out, wrong length, cancelled or bypassed.
 */
package com.bbpos.transport;

public enum PinResult {
    ENTERED, TIMEOUT, WRONG_LENGTH, CANCEL, BYPASS
}
