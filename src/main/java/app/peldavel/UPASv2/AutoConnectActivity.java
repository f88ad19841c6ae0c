/*
 * Overrides chooseDevice, which SimpleActivity's onCreate calls last, so no DeviceList opens; the
 * address goes into an Intent under EXTRA_DEVICE_ADDRESS because BluetoothSPP.connect reads only
 * that extra.
 */
package app.peldavel.UPASv2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;

import app.peldavel.bluetotohspp.library.DeviceList;

import java.util.Set;

/**
 * ListenerActivity that connects on its own to the first paired device, without showing a list.
 */
public class AutoConnectActivity extends ListenerActivity {

    @Override
    void chooseDevice() {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        Set<BluetoothDevice> paired = manager.getAdapter().getBondedDevices();
        if (paired.isEmpty()) {
            show("No paired device");
        } else {
            // A Set has no defined order, so with several bonded devices which one is picked is
            // not fixed.
            String address = paired.iterator().next().getAddress();
            bt.connect(new Intent().putExtra(DeviceList.EXTRA_DEVICE_ADDRESS, address));
        }
    }
}
