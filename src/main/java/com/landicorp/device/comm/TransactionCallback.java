package com.landicorp.device.comm;

/**
 * Result of a screen display command (CommManager.transmitList): onDismiss when the reader has
 * shown the pages.
 */
public interface TransactionCallback extends DismissCallback {
}
