// STAND-IN for the air sampler (a Bluetooth device), for the tests under Robolectric; not firmware.
package app.peldavel.UPASv2;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN for the air sampler, a Bluetooth device that cannot be had here; it is not the
 * sampler's firmware. It puts a paired device on Robolectric's Bluetooth adapter, takes the socket
 * the app connects, records each packet the app sends and writes to the app each packet a caller
 * hands it. It answers nothing by itself. Packets go both ways as the app's serial layer frames
 * them: the length in two little-endian bytes, then the packet, whose first byte is its code.
 */
public class SamplerStandIn {

    public static final String NAME = "Air Sampler MS";
    public static final String ADDRESS = "00:11:22:AA:BB:CC";

    /** One packet the app sent: its code and the data after it. */
    public static final class Packet {
        public final int code;
        public final byte[] data;

        Packet(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }

    private final BluetoothSocket socket;
    private final DataInputStream fromApp;

    /** Turns Bluetooth on and pairs the sampler. */
    public SamplerStandIn() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Robolectric hands every caller the same socket, so this is the one the app connects.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
    }

    /** Makes the app's connect fail, as a sampler that is off or out of range does. */
    public void refuseConnections() throws IOException {
        shadowOf(socket).setConnectException(new IOException("Sampler does not answer"));
        // Robolectric's socket throws that exception only once it is closed.
        socket.close();
    }

    /** Writes one packet to the app. */
    public void send(byte... packet) throws IOException {
        OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        toApp.write(new byte[] {(byte) packet.length, (byte) (packet.length >> 8)});
        toApp.write(packet);
        toApp.flush();
    }

    /** Ends the link from the sampler's side: the app reads the end of its stream. */
    public void hangUp() throws IOException {
        shadowOf(socket).getInputStreamFeeder().close();
    }

    /** Every packet the app has written since the last call. */
    public List<Packet> received() throws IOException {
        List<Packet> packets = new ArrayList<>();
        while (fromApp.available() > 0) {
            int length = fromApp.readUnsignedByte() | fromApp.readUnsignedByte() << 8;
            byte[] packet = new byte[length];
            fromApp.readFully(packet);
            packets.add(new Packet(packet[0] & 0xFF, Arrays.copyOfRange(packet, 1, length)));
        }
        return packets;
    }
}
