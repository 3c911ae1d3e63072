/*
 * Starts pairing by reflectively calling a public no-argument createBond method on the device.
 */
package com.landicorp.bluetooth.comm.impl;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Pairing through the device's createBond method.
 */
class ClsUtils {
    static boolean createBond(Class<?> cls, BluetoothDevice device) throws Exception {
        Method method = cls.getMethod("createBond");
        // Unboxing throws if the invoked method returns null.
        return (Boolean) method.invoke(device);
    }
}
