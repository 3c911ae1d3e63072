/*
 * Builds CommParams from XML, either from a class-path resource through load or from any stream
 * through read. read parses the document, takes the first element named by section, and scans its
 * phone children for the entry to use. load casts read's CommParams result to T without a check,
 * so T must be CommParams for callers to use the value.
 */
package com.landicorp.bluetooth.comm.impl;

import android.os.Build;

import com.landicorp.bluetooth.BluetoothLog;
import com.landicorp.bluetooth.CommParams;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the link parameters of this phone model from a class-path XML table:
 * {@code <bluetooth><phone model=".." rfCommMethod=".." sleepTime=".." needPair=".."/>...</bluetooth>}.
 * The entry for Build.MODEL wins, else the "default" entry.
 */
class XmlParamLoader<T> {
    static final String DEFAULT_MODEL = "default";

    private final String section;

    XmlParamLoader(String section) {
        this.section = section;
    }

    @SuppressWarnings("unchecked")
    T load(String resource) {
        InputStream in = XmlParamLoader.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            BluetoothLog.warn("BluetoothCommManager", "parameter table not found: " + resource);
            return null;
        }
        try {
            return (T) read(in, section);
        } finally {
            // Closed on every path, including a bad table, because read catches its own exceptions
            // and returns null.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    static CommParams read(InputStream in, String section) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            NodeList sections = doc.getElementsByTagName(section);
            if (sections.getLength() == 0) {
                return null;
            }
            NodeList phones = ((Element) sections.item(0)).getElementsByTagName("phone");
            Element chosen = null;
            // An exact Build.MODEL match stops the scan at once, while a "default" entry is only
            // remembered and a later default replaces an earlier one. Example: entries default, X,
            // default pick the second default on model Y, but pick X on model X.
            for (int i = 0; i < phones.getLength(); i++) {
                Element phone = (Element) phones.item(i);
                if (Build.MODEL != null && Build.MODEL.equals(phone.getAttribute("model"))) {
                    chosen = phone;
                    break;
                }
                if (DEFAULT_MODEL.equals(phone.getAttribute("model"))) {
                    chosen = phone;
                }
            }
            if (chosen == null) {
                return null;
            }
            // Each attribute must parse as a short; a missing or non-numeric value, or one out of
            // range such as 40000, throws NumberFormatException, caught below so read returns
            // null.
            return new CommParams(Short.parseShort(chosen.getAttribute("rfCommMethod")),
                    Short.parseShort(chosen.getAttribute("sleepTime")),
                    Short.parseShort(chosen.getAttribute("needPair")));
        } catch (Exception e) {
            BluetoothLog.error("BluetoothCommManager", "bad parameter table", e);
            return null;
        }
    }
}
