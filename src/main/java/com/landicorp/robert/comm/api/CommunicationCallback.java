package com.landicorp.robert.comm.api;

/**
 * Callback of CommunicationManager; the link reports through it as a CommCallback.
 */
public interface CommunicationCallback extends CommCallback {
}
