/*
 * Three authorization results: denial, approval, or a failed IC card trade.
 */
package com.landicorp.android.transaction.model;

public enum AuthResult {
    DENIAL, APPROVE, IC_TRADE_FAILED
}
