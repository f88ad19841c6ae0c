/*
 * Drives GPSCoordinatesActivity from the activity held by TerminalHarness: after a status reply,
 * the gps_coordinates button starts it for result with request code 1, and the test builds it from
 * that intent. One test edits the last value, saves, hands the result back and checks the two
 * packets sent; the other presses back and expects none.
 */
package app.peldavel.UPASv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GPSCoordinatesActivityTest extends TerminalHarness {

    /**
     * Eight buttons in display order; even indexes show 40.5 and odd ones -105.25, as the first
     * test's loop checks.
     */
    private static final int[] VALUES = {R.id.button_testing, R.id.home_longitude_set,
            R.id.school_latitude_set, R.id.school_longitude_set, R.id.home_2_latitude_set,
            R.id.home_2_longitude_set, R.id.school_latitude_2, R.id.school_longitude_2};

    private ShadowActivity.IntentForResult request;
    private GPSCoordinatesActivity screen;

    /** Opens the screen from the settings screen after the sampler's status reply. */
    private void openCoordinates() throws Exception {
        connect();
        receive(status(100, 5400, 0x0F), () -> text(R.id.sample_name).length() > 0);
        activity.findViewById(R.id.gps_coordinates).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, request.requestCode);
        screen = Robolectric.buildActivity(GPSCoordinatesActivity.class, request.intent)
                .setup().get();
        sampler.received();
    }

    private String shown(int id) {
        return ((Button) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void typedValueIsSavedAndSentAsTwoSets() throws Exception {
        openCoordinates();
        for (int i = 0; i < VALUES.length; i++) {
            // Loaded values appear with six decimals, 40.5 as 40.500000, while a typed value later
            // appears exactly as entered.
            assertEquals(i % 2 == 0 ? "40.500000" : "-105.250000", shown(VALUES[i]));
        }
        // An empty entry passes the dialog but fails on save: the screen stays open and a toast
        // explains.
        typeLastLongitude("");
        screen.findViewById(R.id.save_button).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("Each coordinate must be a number", ShadowToast.getTextOfLatestToast());
        typeLastLongitude("-104.5");
        assertEquals("-104.5", shown(R.id.school_longitude_2));

        screen.findViewById(R.id.save_button).performClick();
        // Robolectric does not deliver the result itself, so it is passed by hand to the harness
        // activity, which then sends the packets.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        List<SamplerStandIn.Packet> sent = sampler.received();
        // Code 10 carries the first four values unchanged; code 11 carries the last four, ending
        // with the typed -104.5.
        assertEquals(10, sent.get(0).code);
        assertArrayEquals(set(-105.25f), sent.get(0).data);
        assertEquals(11, sent.get(1).code);
        assertArrayEquals(set(-104.5f), sent.get(1).data);
    }

    private void typeLastLongitude(String value) {
        screen.findViewById(R.id.school_longitude_2).performClick();
        // Idling the main looper lets the clicked dialog be created before it is fetched; the
        // second idle lets the host's Set callback run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.buttontest_name_input)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a 16-byte payload of four little-endian floats: 40.5, -105.25, 40.5, then
     * lastLongitude.
     */
    private static byte[] set(float lastLongitude) {
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putFloat(40.5f)
                .putFloat(-105.25f).putFloat(40.5f).putFloat(lastLongitude).array();
    }

    @Test
    public void backReturnsNothingAndNothingIsSent() throws Exception {
        openCoordinates();
        screen.findViewById(R.id.back_button).performClick();
        assertTrue(screen.isFinishing());
        // Back finishes with RESULT_CANCELED and no intent, and the harness activity must then
        // send nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(sampler.received().isEmpty());
    }
}
