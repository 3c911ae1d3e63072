/*
 * Outcomes a PIN entry can end with, from entered to incorrect PIN.
 */
package com.bbpos.transport;

public enum PinEntryResult {
    ENTERED, CANCEL, TIMEOUT, KEY_ERROR, BYPASS, WRONG_PIN_LENGTH, INCORRECT_PIN
}
