/*
 * Four outcomes a transaction can reach: approval, denial, a request to go online, or fallback
 * from IC card.
 */
package com.landicorp.android.transaction.model;

public enum TransactionOutcome {
    APPROVE, DENIAL, ONLINE_REQUEST, IC_FALL_BACK
}
