/*
 * When run, tells the records' refresh view that the footer refresh has finished.
 */
package com.midario.pos.hp;

class RecordsRefreshRunnable implements Runnable {

	final GfFoundTransactionRecords records;

	RecordsRefreshRunnable(GfFoundTransactionRecords records) {
		this.records = records;
	}

	@Override
	public void run() {
		records.refreshView.onFooterRefreshComplete();
	}
}
