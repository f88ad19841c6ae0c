/*
 * Tests BluetoothSPP on its own against SamplerStandIn, with no activity. The listeners record
 * each connection callback and each data arrival as a string in events. setUp sets both listeners
 * before setupService and startService(false), so no callback is missed. waitForEvents polls the
 * main looper until enough events arrive, then fails if more arrived than expected.
 */
package app.peldavel.bluetotohspp.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import app.peldavel.UPASv2.SamplerStandIn;
import app.peldavel.UPASv2.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSPPTest {

    private SamplerStandIn sampler;
    private BluetoothSPP bt;
    /**
     * Filled by callbacks run on the main thread, and read by the tests after waitForEvents.
     */
    private final List<String> events = new ArrayList<>();
    private byte[] lastData;

    @Before
    public void setUp() throws Exception {
        sampler = new SamplerStandIn();
        bt = new BluetoothSPP(RuntimeEnvironment.getApplication());
        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            public void onDeviceConnected(String name, String address) {
                events.add("connected " + name + " " + address);
            }

            public void onDeviceDisconnected() {
                events.add("disconnected");
            }

            public void onDeviceConnectionFailed() {
                events.add("failed");
            }
        });
        bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {
                lastData = data;
                events.add("data " + message.length());
            }
        });
        bt.setupService();
        bt.startService(false);
    }

    private void connect() throws InterruptedException {
        // connect takes the same Intent shape that DeviceList returns, with the address as an
        // extra.
        bt.connect(new Intent().putExtra(DeviceList.EXTRA_DEVICE_ADDRESS, SamplerStandIn.ADDRESS));
        waitForEvents(1);
    }

    private void waitForEvents(int count) throws InterruptedException {
        Ui.waitFor(() -> events.size() >= count);
        // The exact-count check catches stray events, such as a failure after a connect.
        assertEquals(count, events.size());
    }

    @Test
    public void connectSendReceiveAndDisconnect() throws Exception {
        connect();
        assertEquals("connected " + SamplerStandIn.NAME + " " + SamplerStandIn.ADDRESS, events.get(0));
        assertEquals(BluetoothSPP.STATE_CONNECTED, bt.getServiceState());

        // The code byte 12 is prefixed to the data, and the sampler splits it off again.
        bt.send(new byte[] {7, 8}, 12);
        SamplerStandIn.Packet sent = sampler.received().get(0);
        assertEquals(12, sent.code);
        assertArrayEquals(new byte[] {7, 8}, sent.data);

        // Longer than 255 bytes, so both length bytes count.
        byte[] packet = new byte[300];
        packet[0] = (byte) 0xFE;
        packet[299] = 42;
        // A length of 300 is framed as the bytes 44 and 1, and the whole packet must come back
        // intact.
        sampler.send(packet);
        waitForEvents(2);
        assertArrayEquals(packet, lastData);

        bt.disconnect();
        waitForEvents(3);
        assertEquals("disconnected", events.get(2));
        assertNotEquals(BluetoothSPP.STATE_CONNECTED, bt.getServiceState());
    }

    @Test
    public void refusedConnectReportsFailure() throws Exception {
        // A refused connect gives exactly one event, "failed", and no "connected".
        sampler.refuseConnections();
        connect();
        assertEquals("failed", events.get(0));
    }

    @Test
    public void samplerHangingUpReportsDisconnection() throws Exception {
        connect();
        // Closing the sampler's feeder makes the app read the end of its stream, which is reported
        // as a disconnection.
        sampler.hangUp();
        waitForEvents(2);
        assertEquals("disconnected", events.get(1));
    }

    @Test
    public void deviceListReturnsTheAddressPicked() {
        // DeviceList lists the one bonded device. Clicking row 0 returns its address with
        // RESULT_OK.
        DeviceList list = Robolectric.setupActivity(DeviceList.class);
        ListView rows = list.getListView();
        rows.performItemClick(rows, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(SamplerStandIn.ADDRESS,
                shadowOf(list).getResultIntent().getStringExtra(DeviceList.EXTRA_DEVICE_ADDRESS));
    }
}
