/*
 * When run, tells the records' refresh view that the footer refresh has finished.
 */
package com.midario.pos.hp;

class RecordsFooterRefreshRunnable implements Runnable {

	final GfFoundTransactionRecords records;

	RecordsFooterRefreshRunnable(GfFoundTransactionRecords records) {
		this.records = records;
	}

	@Override
	public void run() {
		records.refreshView.onFooterRefreshComplete();
	}
}
