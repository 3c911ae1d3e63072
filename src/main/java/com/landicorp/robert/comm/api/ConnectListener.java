package com.landicorp.robert.comm.api;

/**
 * Passed along with CommunicationManager.connect.
 */
public interface ConnectListener {
}
