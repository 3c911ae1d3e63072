/*
 * Two link modes; connect in CommunicationManagerBase always opens links with MODE_DUPLEX.
 */
package com.landicorp.robert.comm.api;

public enum CommMode {
    MODE_DUPLEX, MODE_MASTERSLAVE
}
