/*
 * Contract for a printer driver: name the language for an address, manage the link, calibrate, and
 * print from a settings map.
 */
package com.zensatix.checkin;

import com.facebook.react.bridge.ReadableMap;

public interface PrintingInterface {
    String getPrinterLanguage (String address);
    void connect ();
    void disconnect ();
    boolean verifyConnection ();
    boolean calibrate ();
    boolean print (ReadableMap printSettings);
}
