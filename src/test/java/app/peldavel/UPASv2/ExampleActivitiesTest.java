/*
 * Each test starts one example screen under Robolectric with a fresh SamplerStandIn made before
 * it, then waits through Ui.waitFor until the screen's text view holds the expected lines. The
 * Simple and Listener tests go through startAndPick, which picks in the DeviceList the screen
 * opens; the AutoConnect test expects no activity to be started at all.
 */
package app.peldavel.UPASv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.peldavel.bluetotohspp.library.BluetoothSPP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's three example screens against the sampler stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivitiesTest {

    private SamplerStandIn sampler;

    @Before
    public void pairSampler() throws Exception {
        sampler = new SamplerStandIn();
    }

    /** Starts the screen and picks the sampler in the DeviceList it opens. */
    private <T extends SimpleActivity> T startAndPick(Class<T> screenClass) throws Exception {
        T screen = Robolectric.setupActivity(screenClass);
        Ui.pickInDeviceList(screen);
        // Connecting runs on BluetoothSPP's background thread, so the test must wait for
        // STATE_CONNECTED before the sampler sends anything.
        Ui.waitFor(() -> screen.bt.getServiceState() == BluetoothSPP.STATE_CONNECTED);
        return screen;
    }

    @Test
    public void simpleShowsEachMessageOnALine() throws Exception {
        SimpleActivity screen = startAndPick(SimpleActivity.class);
        sampler.send("PM2.5 12".getBytes());
        sampler.send("PM2.5 14".getBytes());
        // The expected text follows SimpleActivity.show, which appends each message followed by a
        // newline.
        Ui.waitFor(() -> screen.mText.getText().toString().equals("PM2.5 12\nPM2.5 14\n"));
    }

    @Test
    public void listenerShowsConnectedThenDisconnected() throws Exception {
        ListenerActivity screen = startAndPick(ListenerActivity.class);
        sampler.hangUp();
        String connected = "Connected to " + SamplerStandIn.NAME + " (" + SamplerStandIn.ADDRESS + ")";
        // Connected comes first, posted by connected, then Disconnected, which BluetoothSPP posts
        // from connectionLost.
        Ui.waitFor(() -> screen.mText.getText().toString().equals(connected + "\nDisconnected\n"));
    }

    @Test
    public void autoConnectConnectsToThePairedSamplerWithoutAList() throws Exception {
        AutoConnectActivity screen = Robolectric.setupActivity(AutoConnectActivity.class);
        // Null means chooseDevice started no DeviceList, since AutoConnectActivity connects
        // directly.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Ui.waitFor(() -> screen.mText.getText().toString().startsWith("Connected to "));
        assertEquals(BluetoothSPP.STATE_CONNECTED, screen.bt.getServiceState());
    }
}
