package com.landicorp.bluetooth.comm.impl;

/**
 * Discovery state held in manager.searchState; SearchReceiver sets it back to NOTSTART when
 * discovery finishes.
 */
enum SearchState {
    NOTSTART, SEARCHING
}
