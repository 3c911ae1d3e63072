// Stand-in for the Newland reader SDK's PrinterStatus (com.newland.mtype.module.common.printer, not in the tree): the printer state.
package com.newland.mtype.module.common.printer;

public enum PrinterStatus {
	NORMAL
}
