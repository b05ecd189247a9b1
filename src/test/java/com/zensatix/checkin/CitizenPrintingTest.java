/*
 * Robolectric tests of CitizenPrinting used through PrintingInterface against a shadowed Bluetooth
 * device. A status check is driven by writing one byte into the shadow socket's input before
 * calling verifyConnection. Printing is checked by reading back every byte written to the socket's
 * output and comparing it with the expected CPCL text. Disconnect is checked on the shared
 * BluetoothPort instance.
 */
package com.zensatix.checkin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.citizen.port.android.BluetoothPort;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CitizenPrintingTest {
    /**
     * The 00:12:6F prefix is one that the first test shows isCitizenAddress accepts.
     */
    private final BluetoothDevice device =
            BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:12:6F:01:02:03");
    private final PrintingInterface printing = new CitizenPrinting(device);

    // The port's socket: Robolectric hands out one a test, whatever the UUID.
    private BluetoothSocket socket () throws Exception {
        return device.createRfcommSocketToServiceRecord(null);
    }

    /**
     * The byte is written before verifyConnection runs, so the check finds it waiting as the
     * printer's reply.
     */
    private boolean verifyWithStatus (int status) throws Exception {
        shadowOf(socket()).getInputStreamFeeder().write(status);
        return printing.verifyConnection();
    }

    @Test
    public void tellsCitizenAddresses () {
        assertTrue(CitizenPrinting.isCitizenAddress("00:12:6F:01:02:03"));
        // Lower-case hex is accepted too, while the 00:1B:DC prefix is refused.
        assertTrue(CitizenPrinting.isCitizenAddress("88:6b:0f:01:02:03"));
        assertFalse(CitizenPrinting.isCitizenAddress("00:1B:DC:01:02:03"));
        assertEquals("CPCL", printing.getPrinterLanguage("00:12:6F:01:02:03"));
    }

    @Test
    public void verifyPassesOnStatusZeroThenDisconnects () throws Exception {
        // BluetoothPort is a single shared instance, so this is the same port that the check
        // connects and disconnect closes.
        BluetoothPort port = BluetoothPort.getInstance();
        assertTrue(verifyWithStatus(0));
        assertTrue(port.isConnected());
        printing.disconnect();
        assertFalse(port.isConnected());
    }

    @Test
    public void verifyFailsOnStatusTwo () throws Exception {
        // Any non-zero status is expected to fail the check; 2 is one example.
        assertFalse(verifyWithStatus(2));
    }

    @Test
    public void verifyFailsWithoutReport () {
        // No byte is fed here, so there is no reply and the check must report false.
        assertFalse(printing.verifyConnection());
    }

    @Test
    public void printsLabelsAsCpclForms () throws Exception {
        // Connects first so that the port has an open socket for the CPCL lines to go to.
        assertTrue(verifyWithStatus(0));
        // The second label has no texts, so it should produce only its form header and PRINT.
        assertTrue(printing.print(JavaOnlyMap.of("labels", JavaOnlyArray.of(
                JavaOnlyMap.of("height", 240, "texts", JavaOnlyArray.of(
                        JavaOnlyMap.of("x", 10, "y", 20, "font", 4, "size", 0, "text", "Ada"),
                        JavaOnlyMap.of("x", 10, "y", 80, "font", 7, "size", 1, "text", "Guest"))),
                JavaOnlyMap.of("height", 120, "texts", JavaOnlyArray.of())))));
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        // Sized to everything written so far, so the buffer holds both forms.
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        assertEquals("! 0 200 200 240 1\r\nTEXT 4 0 10 20 Ada\r\nTEXT 7 1 10 80 Guest\r\nPRINT\r\n"
                + "! 0 200 200 120 1\r\nPRINT\r\n", new String(sent));
    }

    @Test
    public void printFailsWithoutLabels () {
        // A map without "labels" must give false rather than throw, since any exception would fail
        // the test.
        assertFalse(printing.print(JavaOnlyMap.of()));
    }
}
