/*
 * A TransactionData subtype with no members of its own, so it behaves exactly as its parent does.
 */
package com.landicorp.android.transaction.model;

import com.landicorp.card.protocol.TransactionData;

public class ReplyMessage extends TransactionData {
}
