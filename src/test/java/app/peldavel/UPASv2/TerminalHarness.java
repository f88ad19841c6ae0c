package app.peldavel.UPASv2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Starts TerminalActivity with the sampler stand-in paired, and drives it as a user does. */
abstract class TerminalHarness {

    SamplerStandIn sampler;
    TerminalActivity activity;

    @Before
    public void startTerminal() throws Exception {
        TerminalActivity.appLockState = false;
        sampler = new SamplerStandIn();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(TerminalActivity.class).setup().get();
    }

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(null);
    }

    /** Connect in the menu, then the sampler in DeviceList, as a user connects. */
    void connect() throws Exception {
        pickSampler();
        Ui.waitFor(() -> text(R.id.connection_state).startsWith("Connected"));
    }

    void pickSampler() {
        shadowOf(activity).clickMenuItem(R.id.menu_device_connect);
        assertEquals(384, Ui.pickInDeviceList(activity).requestCode);
    }

    /** Hands the app a packet from the sampler and waits until the screen shows it. */
    void receive(byte[] packet, BooleanSupplier shown) throws Exception {
        sampler.send(packet);
        Ui.waitFor(shown);
    }

    /** Clicks the control and returns the dialog it opened. */
    AlertDialog open(int controlId) {
        activity.findViewById(controlId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last packet the app sent since the previous call. */
    SamplerStandIn.Packet lastSent() throws Exception {
        List<SamplerStandIn.Packet> sent = sampler.received();
        return sent.get(sent.size() - 1);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A status reply of 83, 88 or 100 bytes: name "Field 7", cartridge "042", log interval 10 s,
     * flow rate 1.5, duty cycle 50 (the 83-byte layout has SOC where the others have duty cycle),
     * SOC 77, the given duration, start now, coordinates 40.5 and -105.25 in both sets, and in the
     * 100-byte one flow offset 2.0, 3.7 V and the given lock byte.
     */
    static byte[] status(int length, int duration, int lock) {
        ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) 0x04);
        b.position(14);
        b.put("Field 7________".getBytes());
        b.put(30, (byte) 10);
        b.putFloat(32, 1.5f);
        for (int set : new int[] {37, 54}) {
            b.putFloat(set, 40.5f).putFloat(set + 4, -105.25f);
            b.putFloat(set + 8, 40.5f).putFloat(set + 12, -105.25f);
        }
        b.position(71);
        b.put("042".getBytes());
        if (length == 83) {
            b.put(75, (byte) 77);
            b.putInt(79, duration);
        } else {
            b.put(75, (byte) 50);
            b.putInt(77, 0);
            b.putInt(82, duration);
            b.put(87, (byte) 77);
        }
        if (length == 100) {
            b.putFloat(89, 2.0f);
            b.putFloat(94, 3.7f);
            b.put(99, (byte) lock);
        }
        return b.array();
    }
}
