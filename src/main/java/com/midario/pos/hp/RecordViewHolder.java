/*
 * Holds the label and value text views of one transaction record row.
 */
package com.midario.pos.hp;

import android.widget.TextView;

class RecordViewHolder {

	final GfFoundTransactionRecords records;

	RecordViewHolder(GfFoundTransactionRecords records) {
		this.records = records;
	}

	TextView label;
	TextView value;

}
