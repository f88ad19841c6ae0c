/*
 * Builds one row per bonded device in onCreate and keeps the addresses in a parallel list filled
 * in the same loop, so a clicked row's position indexes its address. With no bonded devices the
 * list is empty and nothing can be picked.
 */
package app.peldavel.bluetotohspp.library;

import android.app.ListActivity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired devices. Picking one returns RESULT_OK with that device's address under
 * EXTRA_DEVICE_ADDRESS, which BluetoothSPP.connect reads.
 */
public class DeviceList extends ListActivity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private final List<String> mAddresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select a device");
        List<String> rows = new ArrayList<>();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        for (BluetoothDevice device : manager.getAdapter().getBondedDevices()) {
            mAddresses.add(device.getAddress());
            // String concatenation turns a null device name into the text "null" on the row's
            // first line.
            rows.add(device.getName() + "\n" + device.getAddress());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Leaving without a click keeps the default RESULT_CANCELED, which SimpleActivity's
        // onActivityResult ignores.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, mAddresses.get(position)));
        finish();
    }
}
