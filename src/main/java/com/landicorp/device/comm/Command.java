/*
 * Abstract command whose encode() produces the bytes that DeviceCommunicator queues and sends to
 * the device.
 */
package com.landicorp.device.comm;

public abstract class Command {
    public abstract byte[] encode();
}
