package app.peldavel.UPASv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.peldavel.bluetotohspp.library.BluetoothSPP;
import app.peldavel.bluetotohspp.library.DeviceList;

/**
 * Simplest use of BluetoothSPP: pick a device from DeviceList, connect to it and show each
 * message received, one a line.
 */
public class SimpleActivity extends Activity {

    BluetoothSPP bt;
    TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = new TextView(this);
        setContentView(mText);

        bt = new BluetoothSPP(this);
        bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {
                show(message);
            }
        });
        bt.setupService();
        bt.startService(false);
        chooseDevice();
    }

    /** Opens DeviceList; the device picked is connected in onActivityResult. */
    void chooseDevice() {
        startActivityForResult(new Intent(getApplicationContext(), DeviceList.class), 384);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 384 && resultCode == RESULT_OK) bt.connect(data);
    }

    void show(String line) {
        mText.append(line + "\n");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bt.stopService();
    }
}
