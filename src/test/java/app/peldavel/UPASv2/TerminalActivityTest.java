/*
 * Robolectric tests that drive TerminalActivity the way a user does, through TerminalHarness and
 * SamplerStandIn. Each test connects through the menu and DeviceList, then hands the app packets
 * from the sampler. It checks screen text, which controls are enabled, or the code and
 * little-endian payload of packets the app writes back. lastSent and sampler.received() both drain
 * one shared queue, so each check sees only packets written since the previous drain. The main
 * looper is idled after each click, and waitFor polls, because dialogs and the serial layer's
 * callbacks are posted to the main thread.
 */
package app.peldavel.UPASv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TerminalActivityTest extends TerminalHarness {

    /**
     * The positive button acts as the Set or OK button in every dialog these tests press.
     */
    private static final int SET = DialogInterface.BUTTON_POSITIVE;

    @Test
    public void connectRequestsStatusAndDisconnectSwitchesBack() throws Exception {
        connect();
        assertEquals("Connected to " + SamplerStandIn.NAME, text(R.id.connection_state));
        // Once connected, the app asks for status with a packet of code 4 whose single data byte
        // is also 4.
        SamplerStandIn.Packet request = lastSent();
        assertEquals(4, request.code);
        assertArrayEquals(new byte[] {4}, request.data);
        Menu menu = activity.menu;
        assertNotNull(menu.findItem(R.id.menu_disconnect));
        assertTrue(activity.findViewById(R.id.download_button).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.menu_disconnect);
        // Disconnecting is finished by the serial layer's background thread, so the test polls
        // instead of reading the label straight away.
        Ui.waitFor(() -> text(R.id.connection_state).equals("Not connected"));
        assertNotNull(menu.findItem(R.id.menu_device_connect));
    }

    @Test
    public void refusedConnectShowsFailure() throws Exception {
        sampler.refuseConnections();
        pickSampler();
        Ui.waitFor(() -> text(R.id.connection_state).equals("Connection failed"));
    }

    @Test
    public void statusRepliesOfEachLengthFillTheScreen() throws Exception {
        connect();
        // The 83-byte layout has SOC at byte 75 where the others have duty cycle, so duty shows
        // 100%. Its duration of 5400 s is 1 h 30 min, shown as "1 Hrs30 Min".
        receive(status(83, 5400, 0), () -> text(R.id.sample_name).length() > 0);
        assertEquals("Field 7________\n", text(R.id.sample_name));
        assertEquals("042\n", text(R.id.cartridge_id));
        assertEquals("100%\n", text(R.id.duty_cycle));
        assertEquals("10 Seconds\n", text(R.id.log_interval));
        assertEquals("1.5 LPM\n", text(R.id.flow_rate));
        assertEquals("77 %\n", text(R.id.battery_soc));
        assertEquals("1 Hrs30 Min", text(R.id.label_durationTime));

        ((TextView) activity.findViewById(R.id.label_startTime)).setText("");
        // A duration of 360000000 s is shown as "Indefinite", and byte 75 now carries duty cycle
        // 50.
        receive(status(88, 360000000, 0), () -> text(R.id.duty_cycle).equals("50%\n"));
        assertEquals("Indefinite", text(R.id.label_durationTime));
        assertEquals("Now", text(R.id.label_startTime));

        // Only the 100-byte layout carries flow offset, volts and the lock byte, so the wait is on
        // the volts row. Here 3.7 is shown as "3.70 V" and lock byte 0xF0 disables every control
        // listed below.
        receive(status(100, 5400, 0xF0), () -> text(R.id.battery_volts).length() > 0);
        assertEquals("2.0%\n", text(R.id.flow_offset));
        assertEquals("3.70 V\n", text(R.id.battery_volts));
        assertEquals("77 %\n", text(R.id.battery_soc));
        int[] locked = {R.id.flow_rate_button, R.id.flow_offset_button, R.id.dutyCycleButton,
                R.id.logIntervalButton, R.id.durationButton, R.id.gps_coordinates,
                R.id.me_settings, R.id.led_settings, R.id.log_settings, R.id.start_settings};
        for (int id : locked) assertFalse(activity.findViewById(id).isEnabled());
        // No text changes when unlocking, so the wait is on the static appLockState flag, which
        // the harness resets before each test.
        receive(status(100, 5400, 0x0F), () -> !TerminalActivity.appLockState);
        for (int id : locked) assertTrue(activity.findViewById(id).isEnabled());
    }

    @Test
    public void flowOffsetPacketShowsItsRow() throws Exception {
        connect();
        assertEquals(View.GONE, activity.findViewById(R.id.flowOffset).getVisibility());
        // A 5-byte packet: code 0x15 (21, the same code the app sends for offset), then -3.5 as a
        // little-endian float. Receiving it makes the hidden offset row visible.
        receive(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x15)
                .putFloat(-3.5f).array(), () -> text(R.id.flow_offset).length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flowOffset).getVisibility());
        assertEquals("-3.5%\n", text(R.id.flow_offset));
    }

    /**
     * Builds a download packet: marker 0xFE, the name left-justified to 60 characters with every
     * space turned into an underscore, then the content. "sample_0001.csv" (15 characters) gets 45
     * underscores, so the packet is 61 plus the content length.
     */
    private static byte[] file(String name, String content) {
        String field = String.format("%-60s", name).replace(' ', '_');
        return ByteBuffer.allocate(61 + content.length()).put((byte) 0xFE).put(field.getBytes())
                .put(content.getBytes()).array();
    }

    @Test
    public void downloadSavesEachFileInsideTheFolderOnly() throws Exception {
        // Without a mounted state, external storage reports as unavailable and the app could not
        // write there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File downloads =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        connect();
        // Draining the queue first makes lastSent return the download request, which has code 15.
        sampler.received();
        activity.findViewById(R.id.download_button).performClick();
        assertEquals("Downloading", text(R.id.download_button));
        assertEquals(15, lastSent().code);

        // The file is saved under Downloads/UPAS using the whole padded 60-character name,
        // underscores included.
        File saved = new File(downloads,
                "UPAS/" + String.format("%-60s", "sample_0001.csv").replace(' ', '_'));
        receive(file("sample_0001.csv", "time,flow\n1,1.5\n"), saved::exists);
        assertEquals("time,flow\n1,1.5\n", new String(Files.readAllBytes(saved.toPath())));

        // A name starting with "../" must fail with the toast rather than being written outside
        // the UPAS folder.
        receive(file("../escape.csv", "x"),
                () -> "Problem occurred saving file".equals(ShadowToast.getTextOfLatestToast()));
        // Only one entry is in Downloads, the UPAS folder, so nothing was written beside it.
        assertEquals(1, downloads.list().length);

        // The single byte 0xFD ends the download.
        receive(new byte[] {(byte) 0xFD},
                () -> text(R.id.download_button).equals("Download Complete"));
    }

    /**
     * Opens the control's dialog, types the value, presses Set and returns the newest packet
     * written since the last drain.
     */
    private SamplerStandIn.Packet type(int control, int input, String value) throws Exception {
        AlertDialog dialog = open(control);
        ((EditText) dialog.findViewById(input)).setText(value);
        click(dialog, SET);
        return lastSent();
    }

    /**
     * Like type, but clicks list row `row` before pressing Set.
     */
    private SamplerStandIn.Packet choose(int control, int row) throws Exception {
        AlertDialog dialog = open(control);
        shadowOf(dialog).clickOnItem(row);
        click(dialog, SET);
        return lastSent();
    }

    private static byte[] littleEndian(float value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
    }

    @Test
    public void eachSettingDialogSendsWhatItsHandlerBuilds() throws Exception {
        connect();
        // The 7-character name is padded with 8 underscores to 15 bytes.
        SamplerStandIn.Packet name = type(R.id.sample_name_button, R.id.sample_name_input, "Field 7");
        assertEquals(3, name.code);
        assertEquals("Field 7________", new String(name.data));
        // The cartridge ID is zero-padded to three digits: "42" becomes "042".
        SamplerStandIn.Packet cartridge = type(R.id.cartridge_id_button, R.id.cartridge_id_input, "42");
        assertEquals(12, cartridge.code);
        assertEquals("042", new String(cartridge.data));

        // Duty cycle 50 comes from the status reply, so pressing Set without choosing a row
        // resends that 50.
        receive(status(88, 5400, 0), () -> text(R.id.duty_cycle).equals("50%\n"));
        AlertDialog kept = open(R.id.dutyCycleButton);
        click(kept, SET);
        assertArrayEquals(new byte[] {50}, lastSent().data);
        // Row 11 also yields 50. Row 2 of the log list yields 20 and row 3 of the rate list yields
        // the float 2.0.
        SamplerStandIn.Packet duty = choose(R.id.dutyCycleButton, 11);
        assertEquals(13, duty.code);
        assertArrayEquals(new byte[] {50}, duty.data);
        SamplerStandIn.Packet log = choose(R.id.logIntervalButton, 2);
        assertEquals(5, log.code);
        assertArrayEquals(new byte[] {20}, log.data);
        SamplerStandIn.Packet rate = choose(R.id.flow_rate_button, 3);
        assertEquals(6, rate.code);
        assertArrayEquals(littleEndian(2.0f), rate.data);
        // Row 0 of the offset list sends -9 and also updates the screen to "-9.0%" without waiting
        // for a reply.
        SamplerStandIn.Packet offset = choose(R.id.flow_offset_button, 0);
        assertEquals(21, offset.code);
        assertArrayEquals(littleEndian(-9f), offset.data);
        assertEquals("-9.0%\n", text(R.id.flow_offset));
    }

    @Test
    public void startDateAndTimeAreShownAndSent() throws Exception {
        connect();
        // The start is set one day ahead, so the code-23 payload should be about 86400 s. The
        // pickers drop seconds, hence the 120 s slack.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog date = (DatePickerDialog) open(R.id.start_time_button);
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        click(date, SET);
        // Pressing Set on the date dialog opens the time dialog, which becomes the latest dialog.
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE));
        click(time, SET);

        assertEquals(new java.text.SimpleDateFormat("dd-MM-yy HH:mm").format(start.getTime()),
                text(R.id.label_startTime));
        SamplerStandIn.Packet sent = lastSent();
        assertEquals(23, sent.code);
        int seconds = ByteBuffer.wrap(sent.data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        assertTrue("seconds " + seconds, Math.abs(seconds - 86400) < 120);
    }

    @Test
    public void sampleDurationDialogSendsTimedAndIndefinite() throws Exception {
        connect();
        // Waiting until sampleDurationSec is 3600 makes the duration dialog open from a known
        // value.
        receive(status(100, 3600, 0x0F), () -> TerminalActivity.sampleDurationSec == 3600);
        AlertDialog dialog = open(R.id.durationButton);
        ((NumberPicker) dialog.findViewById(R.id.hourPicker)).setValue(2);
        ((NumberPicker) dialog.findViewById(R.id.minutePicker)).setValue(15);
        // 2 h 15 min is 2×3600 + 15×60 = 8100 s, sent under code 24.
        click(dialog, SET);
        SamplerStandIn.Packet timed = lastSent();
        assertEquals(24, timed.code);
        assertEquals(8100, ByteBuffer.wrap(timed.data).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("2 Hrs15 Min", text(R.id.label_durationTime));

        dialog = open(R.id.durationButton);
        // The toggle hides the pickers, and Set then sends the indefinite value 360000000.
        dialog.findViewById(R.id.duration_toggleButton).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.durationPickers).getVisibility());
        click(dialog, SET);
        assertEquals(360000000,
                ByteBuffer.wrap(lastSent().data).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("Indefinite", text(R.id.label_durationTime));
    }

    @Test
    public void quickDurationThenStartSendsTimesAndConfirmingSendsClockAndVersion()
            throws Exception {
        // Kolkata is UTC+5:30, which is checked below as the float 5.5. The harness restores the
        // default zone after each test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        connect();
        AlertDialog quick = open(R.id.quick_duration_button);
        // Row 7 sends right away, without a Set button, so the looper is idled by hand. It gives
        // 10800 s (3 h).
        shadowOf(quick).clickOnItem(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SamplerStandIn.Packet duration = lastSent();
        assertEquals(24, duration.code);
        assertEquals(10800, ByteBuffer.wrap(duration.data).order(ByteOrder.LITTLE_ENDIAN).getInt());
        assertEquals("3 Hrs", text(R.id.label_durationTime));

        Calendar end = Calendar.getInstance();
        end.add(Calendar.HOUR_OF_DAY, 3);
        // Opening the start dialog already sends code 2 with 12 bytes. Bytes 8 and 9 are the end's
        // hour and day of month, about now plus 3 h.
        AlertDialog confirm = open(R.id.start_button);
        SamplerStandIn.Packet times = lastSent();
        assertEquals(2, times.code);
        assertEquals(12, times.data.length);
        assertEquals(end.get(Calendar.HOUR_OF_DAY), times.data[8]);
        assertEquals(end.get(Calendar.DAY_OF_MONTH), times.data[9]);

        // Confirming sends code 1 with 6 bytes, then code 8. Code 8 begins with the zone offset as
        // a little-endian float, and its bytes 4 to 7 are compared with fixed values.
        click(confirm, SET);
        List<SamplerStandIn.Packet> sent = sampler.received();
        assertEquals(1, sent.get(0).code);
        assertEquals(6, sent.get(0).data.length);
        assertEquals(8, sent.get(1).code);
        assertArrayEquals(new byte[] {0x41, 2, 1, 9}, Arrays.copyOfRange(sent.get(1).data, 4, 8));
        assertEquals(5.5f,
                ByteBuffer.wrap(sent.get(1).data).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0);
    }

    @Test
    public void customEndPickedAfterAQuickPickIsReadByStart() throws Exception {
        connect();
        // The quick pick sets an end first, so the custom end set next must replace it.
        shadowOf(open(R.id.quick_duration_button)).clickOnItem(7);
        DatePickerDialog date = (DatePickerDialog) open(R.id.end_date_button);
        date.updateDate(2031, Calendar.MARCH, 14);
        click(date, SET);
        TimePickerDialog time = (TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        time.updateTime(18, 45);
        click(time, SET);

        open(R.id.start_button);
        SamplerStandIn.Packet times = lastSent();
        // Bytes 6 to 11 are second, minute, hour, day, month and year. Calendar.MARCH (2) goes out
        // as 3, and 2031 goes out as 31.
        assertArrayEquals(new byte[] {0, 45, 18, 14, 3, 31}, Arrays.copyOfRange(times.data, 6, 12));
    }

    @Test
    public void togglesSendTheirCodesBothWays() throws Exception {
        connect();
        int[] toggles = {R.id.me_settings, R.id.log_settings, R.id.led_settings,
                R.id.start_settings, R.id.gps_settings};
        // Each entry holds the packets for one toggle, turned off and then on again, written as
        // code[data]. The last toggle's two clicks send four packets.
        String[] expected = {
            "22[20, 1] 22[22, 1]", "17[17] 16[16]", "19[19, 2] 19[19, 1]", "20[20, 2] 20[20, 1]",
            "9[9] 22[20, 1] 14[14] 22[22, 1]"};
        // Drains the connect request so the first toggle's list holds only its own packets.
        sampler.received();
        for (int i = 0; i < toggles.length; i++) {
            ToggleButton toggle = activity.findViewById(toggles[i]);
            assertTrue(toggle.isChecked());
            toggle.performClick();
            toggle.performClick();
            List<String> sent = new ArrayList<>();
            for (SamplerStandIn.Packet p : sampler.received()) {
                sent.add(p.code + Arrays.toString(p.data));
            }
            assertEquals(expected[i], String.join(" ", sent));
        }
    }

    @Test
    public void refusedBluetoothFinishesAndRefusedStorageExplains() {
        // With Bluetooth off the activity asks for it to be enabled. Cancelling that request shows
        // a toast and finishes the screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TerminalActivity screen = Robolectric.buildActivity(TerminalActivity.class).setup().get();
        ShadowActivity.IntentForResult enable = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(screen).receiveResult(enable.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth was not enabled.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen = Robolectric.buildActivity(TerminalActivity.class).setup().get();
        // The permission request is read only after the startup dialog is dismissed and the looper
        // idled.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // A denial for request code 1 brings up the "Functionality limited" dialog.
        screen.onRequestPermissionsResult(1,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Functionality limited",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
