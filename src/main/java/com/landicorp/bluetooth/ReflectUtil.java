/*
 * Opens RFCOMM sockets by looking up a method by name on the given class and invoking it on the
 * device, one variant by service UUID and one by channel number. Both go through invoke, which
 * unwraps an IOException raised inside the call so callers catch it directly. Any other failure
 * cause stays wrapped in InvocationTargetException.
 */
package com.landicorp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * RFCOMM sockets through the device's non-public methods.
 */
public class ReflectUtil {
    public static BluetoothSocket createRfcommSocketByUuid(Class<?> cls, BluetoothDevice device, UUID uuid)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods, including inherited ones; if the name is absent it
        // throws NoSuchMethodException.
        Method method = cls.getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
        return invoke(method, device, uuid);
    }

    public static BluetoothSocket createRfcommSocketByChannel(Class<?> cls, BluetoothDevice device, int channel)
            throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method method = cls.getMethod("createRfcommSocket", int.class);
        return invoke(method, device, channel);
    }

    // an IOException of the socket call comes out as itself
    private static BluetoothSocket invoke(Method method, BluetoothDevice device, Object arg)
            throws IOException, IllegalAccessException, InvocationTargetException {
        try {
            return (BluetoothSocket) method.invoke(device, arg);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }
}
