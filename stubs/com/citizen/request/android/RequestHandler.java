// Stand-in for Citizen's printer SDK, which no registry serves: hands what the printer sends on
// the Bluetooth port to CPCLPrinter.
package com.citizen.request.android;

import com.citizen.jpos.printer.CPCLPrinter;
import com.citizen.port.android.BluetoothPort;

import java.io.IOException;
import java.io.InputStream;

public class RequestHandler implements Runnable {
    @Override
    public void run () {
        try {
            CPCLPrinter.reports.clear(); // reports from an earlier link
            InputStream in = BluetoothPort.getInstance().getSocket().getInputStream();
            int received;
            while (!Thread.currentThread().isInterrupted() && (received = in.read()) >= 0)
                CPCLPrinter.reports.offer(received);
        } catch (IOException e) {
            // Closed or interrupted.
        }
    }
}
