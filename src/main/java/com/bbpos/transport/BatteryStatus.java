/*
 * Battery warning levels passed to onBatteryStatus of ChannelListener.
 */
package com.bbpos.transport;

public enum BatteryStatus {
    LOW, CRITICALLY_LOW
}
