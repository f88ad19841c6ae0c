/*
 * Registers a connection listener whose three callbacks each append one line through show.
 */
package app.peldavel.UPASv2;

import android.os.Bundle;

import app.peldavel.bluetotohspp.library.BluetoothSPP;

/**
 * SimpleActivity that also shows the connection events: connected, connection failed and
 * disconnected.
 */
public class ListenerActivity extends SimpleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate, which has already run chooseDevice; in AutoConnectActivity
        // that starts connect, but BluetoothSPP reports only by posting to the main thread, so no
        // event can arrive before this listener is in place.
        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                show("Connected to " + name + " (" + address + ")");
            }

            public void onDeviceDisconnected() {
                show("Disconnected");
            }

            public void onDeviceConnectionFailed() {
                show("Connection failed");
            }
        });
    }
}
