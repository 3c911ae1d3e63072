// Stand-in for the Newland reader SDK's ModuleType (com.newland.mtype, not in the tree): the kinds of module a reader has.
package com.newland.mtype;

public enum ModuleType {
	COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_NCCARD, COMMON_EMV, COMMON_QPBOC, COMMON_PININPUT,
	COMMON_LCD, COMMON_PRINTER, COMMON_ME11EMV
}
