// Stand-in for Citizen's printer SDK, which no registry serves: the printer's status check and
// the CPCL lines that it sends on the Bluetooth port.
package com.citizen.jpos.printer;

import com.citizen.port.android.BluetoothPort;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CPCLPrinter {
    public static final BlockingQueue<Integer> reports = new LinkedBlockingQueue<>();

    private int status;

    public int printerCheck () throws InterruptedException {
        Integer report = reports.poll(2, TimeUnit.SECONDS);
        if (report == null)
            return -1;
        status = report;
        return 0;
    }

    public int status () {
        return status;
    }

    public void setForm (int offset, int horizontalDpi, int verticalDpi, int height, int quantity)
            throws IOException {
        send("! " + offset + " " + horizontalDpi + " " + verticalDpi + " " + height + " " + quantity);
    }

    public void printCPCLText (int font, int size, int x, int y, String text) throws IOException {
        send("TEXT " + font + " " + size + " " + x + " " + y + " " + text);
    }

    public void printForm () throws IOException {
        send("PRINT");
    }

    private void send (String line) throws IOException {
        BluetoothPort.getInstance().getSocket().getOutputStream()
                .write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
