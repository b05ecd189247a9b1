// Stand-in for Citizen's printer SDK, which no registry serves: the serial link to the printer.
package com.citizen.port.android;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

public class BluetoothPort {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final BluetoothPort instance = new BluetoothPort();

    private volatile BluetoothSocket socket;

    public static BluetoothPort getInstance () {
        return instance;
    }

    public void connect (BluetoothDevice device) throws IOException {
        socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        socket.connect();
    }

    public boolean isConnected () {
        return socket != null && socket.isConnected();
    }

    public void disconnect () throws IOException {
        if (socket != null)
            socket.close();
    }

    public BluetoothSocket getSocket () {
        return socket;
    }
}
