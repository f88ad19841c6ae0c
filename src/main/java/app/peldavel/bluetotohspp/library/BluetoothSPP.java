package app.peldavel.bluetotohspp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Serial port link to one Bluetooth device over an RFCOMM socket. On the wire each packet is
 * preceded by its length as two little-endian bytes, and a packet's first byte is its code.
 * Connecting and reading run on a background thread; every listener is called on the main thread.
 */
public class BluetoothSPP {

    public static final int STATE_NONE = 0;
    /** The service is started and ready to connect. */
    public static final int STATE_READY = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /** The standard serial port profile UUID, which serial devices such as the sampler offer. */
    private static final UUID UUID_OTHER_DEVICE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** The UUID another Android device running this app offers. */
    private static final UUID UUID_ANDROID_DEVICE = UUID.nameUUIDFromBytes("app.peldavel.UPASv2".getBytes());

    public interface OnDataReceivedListener {
        void onDataReceived(byte[] data, String message);
    }

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);
        void onDeviceDisconnected();
        void onDeviceConnectionFailed();
    }

    /** Declared by GPSCoordinatesActivity; nothing reports through it. */
    public interface BluetoothStateListener {
    }

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnDataReceivedListener mDataReceivedListener;
    private BluetoothConnectionListener mConnectionListener;
    private UUID mUuid = UUID_OTHER_DEVICE;
    private boolean mServiceAvailable = false;
    private volatile int mState = STATE_NONE;
    private BluetoothSocket mSocket;

    public BluetoothSPP(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mAdapter != null;
    }

    public boolean isBluetoothEnabled() {
        return mAdapter.isEnabled();
    }

    public boolean isServiceAvailable() {
        return mServiceAvailable;
    }

    public void setupService() {
        mServiceAvailable = true;
        mState = STATE_NONE;
    }

    public void startService(boolean isAndroid) {
        setDeviceTarget(isAndroid);
        mState = STATE_READY;
    }

    public void stopService() {
        disconnect();
        mServiceAvailable = false;
        mState = STATE_NONE;
    }

    /** Chooses the UUID connect asks for: another Android device's, or the serial port's. */
    public void setDeviceTarget(boolean isAndroid) {
        mUuid = isAndroid ? UUID_ANDROID_DEVICE : UUID_OTHER_DEVICE;
    }

    public int getServiceState() {
        return mState;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        mDataReceivedListener = listener;
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        mConnectionListener = listener;
    }

    /** Connects to the device whose address DeviceList returned in data. */
    public void connect(Intent data) {
        disconnect();
        final BluetoothDevice device = mAdapter.getRemoteDevice(
                data.getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS));
        final UUID uuid = mUuid;
        mState = STATE_CONNECTING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket;
                try {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();
                } catch (IOException e) {
                    mState = STATE_READY;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mConnectionListener != null) mConnectionListener.onDeviceConnectionFailed();
                        }
                    });
                    return;
                }
                connected(socket, device.getName(), device.getAddress());
                read(socket);
            }
        }).start();
    }

    public void disconnect() {
        connectionLost(mSocket);
    }

    /** Writes one packet: its length, then the code byte, then data. Does nothing unless connected. */
    public void send(byte[] data, int code) {
        BluetoothSocket socket = mSocket;
        if (mState != STATE_CONNECTED || socket == null) return;
        int length = data.length + 1;
        byte[] packet = new byte[length + 2];
        packet[0] = (byte) length;
        packet[1] = (byte) (length >> 8);
        packet[2] = (byte) code;
        System.arraycopy(data, 0, packet, 3, data.length);
        try {
            OutputStream out = socket.getOutputStream();
            out.write(packet);
            out.flush();
        } catch (IOException e) {
            connectionLost(socket);
        }
    }

    private synchronized void connected(BluetoothSocket socket, final String name, final String address) {
        mSocket = socket;
        mState = STATE_CONNECTED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) mConnectionListener.onDeviceConnected(name, address);
            }
        });
    }

    /** Hands each packet read to the data listener whole, until the link breaks. */
    private void read(BluetoothSocket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                int length = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                final byte[] packet = new byte[length];
                in.readFully(packet);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDataReceivedListener != null) mDataReceivedListener.onDataReceived(packet, new String(packet));
                    }
                });
            }
        } catch (IOException e) {
            connectionLost(socket);
        }
    }

    /** Closes socket if it is still the current link, and reports the disconnection once. */
    private synchronized void connectionLost(BluetoothSocket socket) {
        if (socket == null || socket != mSocket) return;
        mSocket = null;
        mState = STATE_READY;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectionListener != null) mConnectionListener.onDeviceDisconnected();
            }
        });
    }
}
