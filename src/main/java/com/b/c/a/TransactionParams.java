/*
 * Holds the four optional terminal values that CommandBuilder.buildTransactionCommand encodes; any
 * value left null is skipped there, so its tag is not sent.
 */
package com.b.c.a;

import com.cardreader.bluetooth.sdk.CurrencyField;
import com.cardreader.bluetooth.sdk.DateField;
import com.cardreader.bluetooth.sdk.TimeField;
import com.cardreader.bluetooth.sdk.TransTypeField;

/**
 * Terminal values sent with a transaction command.
 */
public class TransactionParams {
    /**
     * Sent as three BCD bytes under tag 9A.
     */
    private DateField date;
    private TimeField time;
    /**
     * Sent as two BCD bytes under tag 5F2A.
     */
    private CurrencyField currency;
    /**
     * Sent as one BCD byte under tag 9C.
     */
    private TransTypeField transType;

    public DateField getDate() {
        return date;
    }

    public void setDate(DateField date) {
        this.date = date;
    }

    public TimeField getTime() {
        return time;
    }

    public void setTime(TimeField time) {
        this.time = time;
    }

    public CurrencyField getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyField currency) {
        this.currency = currency;
    }

    public TransTypeField getTransType() {
        return transType;
    }

    public void setTransType(TransTypeField transType) {
        this.transType = transType;
    }
}
