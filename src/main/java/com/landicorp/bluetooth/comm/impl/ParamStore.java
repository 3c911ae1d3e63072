/*
 * Holds one CommParams and writes it to a file, or reads it back, in the XML shape that
 * XmlParamLoader parses. save builds the document by string concatenation, and load hands the file
 * to XmlParamLoader.read with section "bluetooth", replacing params.
 */
package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.BluetoothLog;
import com.landicorp.bluetooth.CommParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps the working link parameters of this phone in a small XML file.
 */
class ParamStore {
    private CommParams params;

    ParamStore() {
    }

    ParamStore(CommParams params) {
        this.params = params;
    }

    CommParams getParams() {
        return params;
    }

    /**
     * Needs params to be set, since the no-argument constructor leaves it null and the getter
     * calls below would then throw; returns false only on an I/O failure, and the stream is closed
     * in finally either way.
     */
    boolean save(String path) {
        // The single entry is written with model "default", so read picks it on any phone, as the
        // file holds no entry for Build.MODEL.
        String xml = "<bluetooth><phone model=\"" + XmlParamLoader.DEFAULT_MODEL + "\" rfCommMethod=\"" + params.getRfCommMethod()
                + "\" sleepTime=\"" + params.getSleepTime() + "\" needPair=\"" + params.getNeedPair() + "\"/></bluetooth>";
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(xml.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            BluetoothLog.error("BluetoothCommManager", "save params failed", e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the file parsed into params; a missing section, no usable entry or a bad
     * number makes read return null, which overwrites any earlier params and yields false.
     */
    boolean load(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            params = XmlParamLoader.read(in, "bluetooth");
            return params != null;
        } catch (IOException e) {
            BluetoothLog.error("BluetoothCommManager", "load params failed", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
