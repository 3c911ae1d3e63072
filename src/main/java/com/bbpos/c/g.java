package com.bbpos.c;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The events of the controller a_2.
 */
public interface g {
    /** battery low */
    void a(b_2 batteryStatus);

    /** waiting for a card */
    void a(c_2 checkCardMode);

    /** card check result */
    void a(d checkCardResult, Hashtable<String, String> decodeData);

    /** text to display */
    void a(e displayText);

    void a(h error);

    /** contactless data */
    void a(i status, String responseData, int actionCode);

    /** start EMV result */
    void a(j result, String data);

    /** terminal setting updated */
    void a(k result);

    /** terminal setting read */
    void a(k status, String result);

    /** transaction result */
    void a(l transactionResult, Hashtable<String, String> result);

    /** batch data */
    void a(String tlv);

    /** encrypted PIN and its KSN */
    void a(String pin, String ksn);

    /** application selection */
    void a(ArrayList<String> appList);

    void a(Hashtable<String, String> deviceInfo);

    /** check card cancelled */
    void a(boolean isSuccess);

    /** APDU result with PKCS7 padding */
    void a(boolean isSuccess, String result);

    /** APDU result */
    void a(boolean isSuccess, String apduResult, int apduResultLength);

    /** ICC powered on */
    void a(boolean isSuccess, String ksn, String atr, int atrLength);

    /** PIN entry requested */
    void b();

    /** transaction log */
    void b(String tlv);

    /** encrypted data and its KSN */
    void b(String encryptedData, String ksn);

    /** batch APDU results by index */
    void b(Hashtable<Integer, String> apduResult);

    /** ICC powered off */
    void b(boolean isSuccess);

    /** EMV card data */
    void b(boolean isSuccess, String data);

    /** NFC powered on */
    void b(boolean isSuccess, String atr, int atrLength);

    /** reversal data */
    void c(String reversalData);

    /** KSN and CSN */
    void c(Hashtable<String, String> dataTable);

    /** NFC powered off */
    void c(boolean isSuccess);

    /** terminal time requested */
    void d();

    /** APDU result */
    void d(String result);

    /** device present */
    void d(boolean isHere);

    /** EMV card number */
    void e(String data);

    /** ID verification requested */
    void f(String verifyID);

    /** amount requested */
    void f_();

    /** no device detected */
    void g();

    /** online processing requested */
    void g(String onlineProcessData);

    /** server connectivity check requested */
    void g_();

    /** device plugged */
    void h();

    /** referral requested */
    void h(String referData);

    /** clear the display */
    void h_();

    /** device unplugged */
    void i();

    /** advice requested */
    void i(String adviceData);

    /** final confirmation requested */
    void i_();

    /** device powered down */
    void j();
}
