// Stand-in for the Newland reader SDK's EmvModule (com.newland.mtype.module.common.emv, not in the tree): the chip card (EMV) module.
package com.newland.mtype.module.common.emv;

public class EmvModule {
	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		return new EmvTransController(listener);
	}

	/** The stand-in takes no PIN during the EMV flow whatever the configuration. */
	public void setOnlinePinConfig(Object config) {
	}
}
