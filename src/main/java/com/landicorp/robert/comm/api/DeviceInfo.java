package com.landicorp.robert.comm.api;

/**
 * A reader found by discovery: name, link type and identifier (the Bluetooth MAC address). a(), b()
 * and c() are the names the device lists use; the link uses getIdentifier() and getChannelType().
 */
public class DeviceInfo {
    private String name;
    private String identifier;
    private k channelType;

    /** @return the device name */
    public String a() {
        return name;
    }

    public void a(String name) {
        this.name = name;
    }

    public void a(k channelType) {
        this.channelType = channelType;
    }

    /** @return the identifier (MAC address) */
    public String b() {
        return identifier;
    }

    public void b(String identifier) {
        this.identifier = identifier;
    }

    /** @return the link type */
    public k c() {
        return channelType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public k getChannelType() {
        return channelType;
    }
}
