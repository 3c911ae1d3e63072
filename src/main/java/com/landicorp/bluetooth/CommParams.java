package com.landicorp.bluetooth;

/**
 * How to open the RFCOMM link on this phone: socket method (1 by UUID through reflection, 2 by
 * channel, 3 the standard service record call), the wait before connecting in ms, and whether to
 * pair first (1) or not (0).
 */
public class CommParams {
    private final short rfCommMethod;
    private final short sleepTime;
    private final short needPair;

    public CommParams(short rfCommMethod, short sleepTime, short needPair) {
        this.rfCommMethod = rfCommMethod;
        this.sleepTime = sleepTime;
        this.needPair = needPair;
    }

    public short getRfCommMethod() {
        return rfCommMethod;
    }

    public short getSleepTime() {
        return sleepTime;
    }

    public short getNeedPair() {
        return needPair;
    }

    @Override
    public String toString() {
        return "rfCommMethod=" + rfCommMethod + ",sleepTime=" + sleepTime + ",needPair=" + needPair;
    }
}
