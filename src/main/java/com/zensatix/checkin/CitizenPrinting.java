/*
 * Drives a Citizen CPCL label printer over Bluetooth behind PrintingInterface, taking print jobs
 * as React Native bridge maps. connect runs a ConnectionTask that opens the shared BluetoothPort
 * off the calling thread; on success it starts a RequestHandler thread, and in every case it wakes
 * waiters on lock. verifyConnection tears the link down, reconnects, waits on lock while the task
 * runs, then queries a lazily created CPCLPrinter. print hands the "labels" array to CitizenLabels
 * using that same printer object.
 */
package com.zensatix.checkin;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;

import com.citizen.jpos.printer.CPCLPrinter;
import com.citizen.port.android.BluetoothPort;
import com.citizen.request.android.RequestHandler;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.IOException;

public class CitizenPrinting implements PrintingInterface {
    public static String LANGUAGE = "CPCL";

    /**
     * Each entry is an eight-character prefix matched against the start of a Bluetooth address.
     */
    private static final String[] citizenBTDevAddr = {
        "00:12:6f",
        "00:13:7b",
        "74:f0:7d",
        "00:07:80",
        "88:6b:0f"
    };

    private BluetoothDevice bluetoothDevice;
    private BluetoothPort bluetoothPort;
    private Object lock = new Object();
    private Thread hThread;
    private ConnectionTask connectionTask;
    private CPCLPrinter cpclPrinter;

    public CitizenPrinting (BluetoothDevice device) {
        this.bluetoothDevice = device;
        this.bluetoothPort = BluetoothPort.getInstance();
    }

    public static boolean isCitizenAddress (String address) {
        for (int i = 0; i < citizenBTDevAddr.length; ++i) {
            // Only the first 8 characters are compared, ignoring case, so an address shorter than
            // 8 characters throws StringIndexOutOfBoundsException.
            if (citizenBTDevAddr[i].equalsIgnoreCase(address.substring(0, 8)))
                return true;
        }
        return false;
    }

    /**
     * The address is ignored; every device handled here reports CPCL.
     */
    public String getPrinterLanguage (String address) {
      return LANGUAGE;
    }

    public void connect () {
        // Nothing happens when the port is already connected; otherwise any running task is
        // cancelled and replaced, so connectionTask tracks only the newest attempt.
        if (!this.bluetoothPort.isConnected()) {
            if (this.isConnecting()) {
                connectionTask.cancel(true);
    
                if (!connectionTask.isCancelled())
                    connectionTask.cancel(true);
    
                connectionTask = null;
            }
            connectionTask = new ConnectionTask();
            connectionTask.execute(this.bluetoothDevice);
        }
    }

    /**
     * Failures are passed to log, which discards them, so disconnect never throws.
     */
    public void disconnect () {
        try {
            if (this.bluetoothPort != null)
                this.bluetoothPort.disconnect();
            if (hThread != null && hThread.isAlive())
                this.hThread.interrupt();
        } catch (Exception e) {log(e);}
    }

    public boolean verifyConnection () {
        try {
            log("disconnecting...");
            this.disconnect();
            log("connecting...");
            this.connect();
            synchronized (lock) {
                // Up to 40 waits of 250 ms, about 10 seconds; reaching i == 40 means the task
                // never finished and the check fails. wait releases lock, so onPostExecute can
                // notifyAll and end a wait early.
                for (int i = 0; i <= 40; ++i) {
                    if (i == 40)
                        return false;
                    if (this.isConnecting()) {
                        log("Citizen is connecting, waiting...");
                        lock.wait(250);
                    } else
                        break;
                }
            }
            log("printerCheck...");
            cpclPrinter = getCitizenPrinter();
            int checkResult = cpclPrinter.printerCheck();
            log("CheckResult = " + checkResult);
            // A nonzero printerCheck result fails at once; otherwise status values 2 and 4 fail
            // and every other value passes.
            if (checkResult != 0)
                return false;
            else {
                // Check Status
                log("status...");
                int status = cpclPrinter.status();
                log("Status = " + status);
                if (status == 2 || status == 4)
                    return false;
            }
        } catch (Exception e) { log (e); return false; }
        return true;
    }

    private boolean isConnecting () {
        // AsyncTask reports RUNNING from execute until after onPostExecute, so a queued task also
        // counts as connecting.
        if (connectionTask != null && connectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Created on first use and then reused, so print and verifyConnection share one printer
     * object.
     */
    private CPCLPrinter getCitizenPrinter () {
        if (this.cpclPrinter == null)
            this.cpclPrinter = new CPCLPrinter();

        return this.cpclPrinter;
    }

    public boolean calibrate () { return true; }

    public boolean print (ReadableMap printSettings) {
        ReadableArray labels = printSettings.getArray("labels");
        try {
            // Any exception thrown while printing becomes a false result instead of reaching the
            // caller.
            return new CitizenLabels(this.getCitizenPrinter()).print(labels);
        } catch (Exception e) { return false; }
    }

    // logging is a no-op
    private void log (Exception e) {
    }
    private void log (String msg) {
    }

    class ConnectionTask extends AsyncTask<BluetoothDevice, Void, Integer> {
        @Override
        protected Integer doInBackground(BluetoothDevice... bluetoothDevices) {
            Integer connectionResult;
            // Returns 0 when the port opens and -1 on IOException; onPostExecute branches on that
            // code.
            try { 
                bluetoothPort.connect(bluetoothDevices[0]); 
                connectionResult = 0; 
            } catch (IOException e) { 
                log(e);
                connectionResult = -1; 
            }
            return connectionResult;
        }

        @Override
        protected void onPostExecute(Integer connectionResult) {

            try {
                if (connectionResult == 0) {
                    // The request-handler thread starts only after a successful connect;
                    // disconnect interrupts it.
                    hThread = new Thread(new RequestHandler());
                    hThread.start();
                }
            } finally {
                synchronized (lock) {
                    log("Connection post excute, result = " + connectionResult.toString());
                    lock.notifyAll();
                }
            }

            super.onPostExecute(connectionResult);
        }
    }
}
