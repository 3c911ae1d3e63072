package com.b.c.a;

/**
 * Events of a card transaction, reported by BluetoothCardReader.
 */
public interface ReaderListener {

    /** waiting for a card to be swiped or inserted */
    void onWaitingOper();

    /** the card has a chip: waiting for it to be inserted */
    void onICWaitingOper();

    /** the reader asks for the PIN */
    void onWaitingPin();

    void onTimeout();

    void onError(int errorCode, String errorMsg);

    /** link status text */
    void onShowMessage(String message);
}
