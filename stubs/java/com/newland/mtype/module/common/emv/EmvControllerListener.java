// Stand-in for the Newland reader SDK's EmvControllerListener (com.newland.mtype.module.common.emv, not in the tree): the steps of an EMV transaction, reported to the app.
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
	void onEmvFinished(boolean success, EmvTransInfo info);

	void onError(EmvTransController controller, Exception e);

	void onFallback(EmvTransInfo info);

	void onRequestOnline(EmvTransController controller, EmvTransInfo info);

	void onRequestPinEntry(EmvTransController controller, EmvTransInfo info);

	void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info);

	void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info);
}
