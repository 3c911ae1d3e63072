/*
 * Three transfer kinds, which TransactionInfo.setTransferTypeCode selects from the codes "1", "2"
 * and "3" in declaration order.
 */
package com.midario.zztong.hp.model;

public enum TransferType {
	TRANS, SAME_TRANS, SUPER_TRANS
}
