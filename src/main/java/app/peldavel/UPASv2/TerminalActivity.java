/*
 * Runs the main screen that controls a UPAS v2 sampler over a Bluetooth serial link. onStart
 * enables Bluetooth and starts the BluetoothSPP service, the options menu picks and connects a
 * device, and the connection listener sends a request and resets the screen. Incoming packets are
 * dispatched on their first byte: a fixed-offset settings record fills the labels, static fields
 * and coordinate fields, file chunks go to Downloads/UPAS, and a flow offset is shown. Button
 * handlers and the dialog fragments' positive-click callbacks turn edits into small byte payloads
 * sent with bt.send and a numeric code. Starting a sample takes two steps: showStart sends the
 * start/end window and opens a confirm dialog, and its positive click sends the current time, zone
 * offset and app version.
 */
package app.peldavel.UPASv2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.peldavel.bluetotohspp.library.BluetoothSPP;
import app.peldavel.bluetotohspp.library.DeviceList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.lang.Math.ceil;
import static java.nio.ByteOrder.LITTLE_ENDIAN;

/**
 * <h1>TerminalActivity, Main Menu for Manipulation of Universal Personal Air Sampler (UPAS)</h1>
 * The TerminalActivity Class implements an application that
 *  is responsible for initiating Bluetooth class reference and
 *  connections to the inbuilt Micro-controller unit (MCU) of the UPAS v.2 device.
 */
public class TerminalActivity extends Activity implements SampleNameDialogFragment.NoticeDialogListener,
        LogIntervalDialogFragment.NoticeDialogListener, FlowRateDialogFragment.NoticeDialogListener,
        StartSampleDialogFragment.NoticeDialogListener, CartridgeIdDialogFragment.NoticeDialogListener,
        DutyCycleDialogFragment.NoticeDialogListener,DutyCycleDialogFragmentUpdated.NoticeDialogListener,
        FlowOffsetDialogFragment.NoticeDialogListener
{
    /**
     * Labels and controls are looked up in onCreate. The data listener fills the labels from each
     * settings packet and enables or disables the controls from the lock byte.
     */
    private TextView mSampleName;
    private TextView mSOC;
    private TextView mBVolts;
    private TextView mSampleDuration;
    private TextView mLogInterval;
    private TextView mFlowRate;
    private TextView mFlowOffset;
    private TextView mCartridgeID;
    private TextView mDutyCycle;
    private Button mStartButton;
    private TextView mTextStatus;
    private LinearLayout mFlowOffsetLayout;
    private ToggleButton mGPScoordinatesToggle;
    private ToggleButton mLEDsettings;
    private ToggleButton mStartsettings;
    private ToggleButton mGPSsettings;
    private ToggleButton mLogsettings;
    private Button mDownloadButton;
    private Button mFlowRateButton;
    private Button mFlowOffsetButton;
    private Button mDutyCycleButton;
    private Button mLogIntervalButton;
    private TextView mStartDelay;
    private Button mSampleDurationButton;
    private Button mGPScoordinates;
    /**
     * Two sets of four coordinates, parsed from every settings packet as little-endian floats.
     * They stay null until the first packet arrives, and setGPScoordinates hands them to
     * GPSCoordinatesActivity.
     */
    private Float lathomeset1;
    private Float longhomeset1;
    private Float latschoolset1;
    private Float longschoolset1;
    private Float lathomeset2;
    private Float longhomeset2;
    private Float latschoolset2;
    private Float longschoolset2;



    /**
     * Set by showStart from the same start and end calendars it sends to the device.
     */
    public static Date startDate;
    public static Date endDate;
    /**
     * Mirrors the lock byte of 100-byte settings packets. setGPSsettings reads it and leaves the
     * coordinate controls untouched while it is true.
     */
    public static Boolean appLockState = false;

    /**
     * Duty cycle from the last settings packet, plus an index derived as ceil(perc/100*30)-4. So
     * 50 gives 15-4=11, and 100 gives 30-4=26.
     */
    public static int dutyCyclePerc;
    public static int dutyCyclePercIndex;
    /**
     * Sample duration in seconds. Any value of 360000000 (100000 hours) or more is shown as
     * Indefinite, and the duration dialog stores exactly that value when its toggle is off.
     */
    public static int sampleDurationSec;

    /**
     * Stored by onCreateOptionsMenu. The connection listener clears and re-inflates it, so it must
     * exist before any connect or disconnect event arrives.
     */
    Menu menu;
    BluetoothSPP bt;
    private Boolean filesFlag = false;
    private static final int PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Instantiates a newly created {@link TerminalActivity} object
     *
     * @see TerminalActivity#setup()
     * @param savedInstanceState
     *     {@link Bundle} containing data supplied by onSavedInstanceState which could be null
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version string in the title is the same one onStartPositiveClick splits into bytes
        // and sends to the device.
        setTitle(getString(R.string.dyn_app_name, "2.1.9"));
        setContentView(R.layout.activity_mainsettings);

        Log.i("Check", "onCreate");

        mGPScoordinatesToggle = findViewById(R.id.me_settings);
        mGPScoordinates= findViewById(R.id.gps_coordinates);
        mLEDsettings = findViewById(R.id.led_settings);
        mStartsettings  = findViewById(R.id.start_settings);
        mGPSsettings = findViewById(R.id.gps_settings);
        mLogsettings = findViewById(R.id.log_settings);
        mCartridgeID = findViewById(R.id.cartridge_id);
        mDutyCycle = findViewById(R.id.duty_cycle);
        mSampleName = findViewById(R.id.sample_name);
        mSampleDuration = findViewById(R.id.label_durationTime);
        mSOC = findViewById(R.id.battery_soc);
        mBVolts = findViewById(R.id.battery_volts);
        mStartDelay = findViewById(R.id.label_startTime);
        mLogInterval = findViewById(R.id.log_interval);
        mFlowRate = findViewById(R.id.flow_rate);
        mFlowOffset = findViewById(R.id.flow_offset);
        mStartButton = findViewById(R.id.start_button);
        mTextStatus = findViewById(R.id.connection_state);
        mStartButton.setEnabled(true);
        mDownloadButton = findViewById(R.id.download_button);
        mDownloadButton.setBackgroundColor(Color.LTGRAY);
        mFlowRateButton = findViewById(R.id.flow_rate_button);
        mFlowRateButton.setEnabled(true);
        mFlowOffsetButton = findViewById(R.id.flow_offset_button);
        mFlowOffsetLayout = findViewById(R.id.flowOffset);
        mDutyCycleButton = findViewById(R.id.dutyCycleButton);
        mLogIntervalButton = findViewById(R.id.logIntervalButton);
        mSampleDurationButton = findViewById(R.id.durationButton);

        // One BluetoothSPP instance serves the whole activity: onStart or onActivityResult starts
        // its service, and onDestroy stops it.
        bt = new BluetoothSPP(this);

        //Check if BlueTooth is available and enabled, request permission if needed:
        if(!bt.isBluetoothAvailable()) {
            // finish() only schedules the close, so onCreate carries on and still registers the
            // listeners below.
            Toast.makeText(getApplicationContext() , "Bluetooth is not available", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Every packet is dispatched on its first byte. 0xFD updates the download button, 0xFE
        // carries a file chunk, 0x15 a flow offset, and any other value is parsed as a settings
        // record.
        bt.setOnDataReceivedListener(new BluetoothSPP.OnDataReceivedListener() {
            public void onDataReceived(byte[] data, String message) {

                // Disabling the button blocks another download until the next connection re-arms
                // it.
                if (data[0] == (byte)0xFD) {
                    mDownloadButton.setEnabled(false);
                    mDownloadButton.setText("Download Complete");
                    mDownloadButton.setBackgroundColor(Color.GREEN);
                    mDownloadButton.setTextColor(Color.WHITE);
                }
                else if (data[0] != (byte)0xFE & data[0] != (byte)0xFD & data[0] != (byte)0x15) {

                    // Fixed field sizes of the settings record. Fields shared by all record
                    // lengths are copied first, and the length then decides which tail fields
                    // exist.
                    byte[] eventName = new byte[12];
                    byte[] sampleNameRxed = new byte[15];
                    byte[] logIntervalRxed = new byte[1];
                    byte[] flowRateRxed = new byte[4];
                    byte[] latlongSet1 = new byte[16];
                    byte[] latlongSet2 = new byte[16];
                    byte[] cartridgeIDRxed = new byte[3];
                    byte[] dutyCycleRxed = new byte[1];
                    byte[] startStatusTimeRxed = new byte[4];
                    byte[] endTimeRxed = new byte[4];
                    byte[] socRxed = new byte[1];
                    byte[] flowOffsetRxed = new byte[4];
                    byte[] voltsRxed = new byte[4];
                    byte[] appLockStateRxed = new byte[1];

                    // Most fields are separated by one skipped byte: name bytes 1-12, sample name
                    // 14-28, log interval 30, flow rate 32-35, coordinate sets 37-52 and 54-69,
                    // cartridge 71-73, duty cycle 75.
                    System.arraycopy(data, 1, eventName, 0, eventName.length);
                    System.arraycopy(data, 14, sampleNameRxed, 0, sampleNameRxed.length);
                    System.arraycopy(data, 30, logIntervalRxed, 0, logIntervalRxed.length);
                    System.arraycopy(data, 32, flowRateRxed, 0, flowRateRxed.length);
                    System.arraycopy(data, 37, latlongSet1, 0, latlongSet1.length);
                    System.arraycopy(data, 54, latlongSet2, 0, latlongSet2.length);
                    System.arraycopy(data, 71, cartridgeIDRxed, 0, cartridgeIDRxed.length);
                    System.arraycopy(data, 75, dutyCycleRxed, 0, dutyCycleRxed.length);

                    // An 83-byte record has no separate duty cycle. Byte 75 is read as the charge
                    // level instead, and the duration comes from bytes 79-82.
                    if (data.length == 83) {
                        //Default duty cycle to 100 if payload contains only SOC and Duration
                        dutyCycleRxed[0] = 100;
                        System.arraycopy(data, 75, socRxed, 0, socRxed.length);
                        System.arraycopy(data, 79, endTimeRxed, 0, endTimeRxed.length);

                        sampleDurationSec = ByteBuffer.wrap(endTimeRxed).order(LITTLE_ENDIAN).getInt();
                        if (sampleDurationSec >= 360000000) {
                            mSampleDuration.setText("Indefinite");
                        } else {
                            // Minutes are what is left after whole hours. For example, 5400
                            // seconds gives 1 hour and (5400-3600)/60 = 30 minutes, shown as "1
                            // Hrs30 Min".
                            int durationHours = sampleDurationSec / 3600;
                            int durationMinutes = (sampleDurationSec - (durationHours * 3600)) / 60;
                            mSampleDuration.setText(String.valueOf(durationHours) + " Hrs" + String.valueOf(durationMinutes) + " Min");
                        }
                        String socString = "";
                        // The charge byte is widened as a signed Java byte before it is printed.
                        socString = socString +(int)socRxed[0];
                        mSOC.setText(socString + " %" + "\n");
                    }

                    else if (data.length == 88) //payload contains SOC and Duration
                    {

                        // The 88-byte record has a start status int at bytes 77-80, the duration
                        // at 82-85 and the charge at 87.
                        System.arraycopy(data, 77, startStatusTimeRxed, 0, startStatusTimeRxed.length);
                        System.arraycopy(data, 82, endTimeRxed, 0, endTimeRxed.length);
                        System.arraycopy(data, 87, socRxed, 0, socRxed.length);


                        int startStatusTime = ByteBuffer.wrap(startStatusTimeRxed).order(LITTLE_ENDIAN).getInt();
                        sampleDurationSec = ByteBuffer.wrap(endTimeRxed).order(LITTLE_ENDIAN).getInt();

                        // Only a zero start status changes the start label; any other value leaves
                        // it showing what it had.
                        if (startStatusTime == 0) {
                            mStartDelay.setText("Now");
                        }
                        // Same duration formatting as the 83-byte branch, using the same sentinel
                        // for Indefinite.
                        if (sampleDurationSec >= 360000000) {
                            mSampleDuration.setText("Indefinite");
                        } else {
                            int durationHours = sampleDurationSec / 3600;
                            int durationMinutes = (sampleDurationSec - (durationHours * 3600)) / 60;
                            mSampleDuration.setText(String.valueOf(durationHours) + " Hrs" + String.valueOf(durationMinutes) + " Min");
                        }


                        String socString = "";
                        socString = socString + (int) socRxed[0];
                        mSOC.setText(socString + " %" + "\n");

                    }
                    else if (data.length == 100) //payload contains SOC, CurrentFlowOffset, LatestBatteryVoltage, App LockState, start and duration
                    {

                        // The 100-byte record extends the 88-byte layout with the flow offset
                        // float at 89-92, battery volts at 94-97 and the lock byte at 99.
                        System.arraycopy(data, 77, startStatusTimeRxed, 0, startStatusTimeRxed.length);
                        System.arraycopy(data, 82, endTimeRxed, 0, endTimeRxed.length);
                        System.arraycopy(data, 87, socRxed, 0, socRxed.length);
                        System.arraycopy(data, 89, flowOffsetRxed, 0, flowOffsetRxed.length);
                        System.arraycopy(data, 94, voltsRxed, 0, voltsRxed.length);
                        System.arraycopy(data, 99, appLockStateRxed, 0, appLockStateRxed.length);

                        int startStatusTime = ByteBuffer.wrap(startStatusTimeRxed).order(LITTLE_ENDIAN).getInt();
                        sampleDurationSec = ByteBuffer.wrap(endTimeRxed).order(LITTLE_ENDIAN).getInt();

                        if (startStatusTime == 0) {
                            mStartDelay.setText("Now");
                        }
                        if (sampleDurationSec >= 360000000) {
                            mSampleDuration.setText("Indefinite");
                        } else {
                            int durationHours = sampleDurationSec / 3600;
                            int durationMinutes = (sampleDurationSec - (durationHours * 3600)) / 60;
                            mSampleDuration.setText(String.valueOf(durationHours) + " Hrs" + String.valueOf(durationMinutes) + " Min");
                        }

                        String socString = "";
                        socString = socString + (int) socRxed[0];
                        mSOC.setText(socString + " %" + "\n");

                        //set current flow offset to display on main activity
                        Float flowOffsetValue = ByteBuffer.wrap(flowOffsetRxed).order(LITTLE_ENDIAN).getFloat();
                        String flowOffset = String.format("%.1f", flowOffsetValue);
                        mFlowOffset.setText(flowOffset + "%\n");

                        //set latest battery voltage to display on main activity
                        Float Bvolts = ByteBuffer.wrap(voltsRxed).order(LITTLE_ENDIAN).getFloat();
                        String batteryVoltage = String.format("%.2f", Bvolts);
                        mBVolts.setText(batteryVoltage + " V" + "\n");

                        //Toggle to check current app lock status
                        if (appLockStateRxed[0]==(byte) 0xF0) {
                            // Only 0xF0 and 0x0F change anything; any other lock byte leaves
                            // appLockState and the enabled states as they were. The download
                            // button and the GPS toggle are not in either list.
                            appLockState=true;
                            //disable all options
                            mLogsettings.setEnabled(false);
                            mLEDsettings.setEnabled(false);
                            mGPScoordinatesToggle.setEnabled(false);
                            mGPScoordinates.setEnabled(false);
                            mFlowRateButton.setEnabled(false);
                            mFlowOffsetButton.setEnabled(false);
                            mDutyCycleButton.setEnabled(false);
                            mLogIntervalButton.setEnabled(false);
                            mSampleDurationButton.setEnabled(false);
                            mStartsettings.setEnabled(false);

                        } else if (appLockStateRxed[0]==(byte) 0x0F) {
                            appLockState=false;
                            //re-enable all previous options
                            mLogsettings.setEnabled(true);
                            mLEDsettings.setEnabled(true);
                            mGPScoordinatesToggle.setEnabled(true);
                            mGPScoordinates.setEnabled(true);
                            mFlowRateButton.setEnabled(true);
                            mFlowOffsetButton.setEnabled(true);
                            mDutyCycleButton.setEnabled(true);
                            mLogIntervalButton.setEnabled(true);
                            mSampleDurationButton.setEnabled(true);
                            mStartsettings.setEnabled(true);
                        }
                    }


                    // Text fields are decoded as UTF-8 with any padding kept. The sample name
                    // label therefore shows all 15 bytes the device sent, including the
                    // underscores onSamplePositiveClick appends.
                    String pGeneralInfo = new String(sampleNameRxed, Charset.forName("utf-8"));
                    String pCartridgeID = new String(cartridgeIDRxed, Charset.forName("utf-8"));
                    String pDutyCycle = "";
                    pDutyCycle = pDutyCycle + (int)dutyCycleRxed[0];
                    // For an 83-byte record this is the forced value of 100.
                    dutyCyclePerc = dutyCycleRxed[0];
                    dutyCyclePercIndex = (int)ceil((double)(dutyCyclePerc)/100 * 30) - 4;
                    // The single log interval byte is shown as a count of seconds.
                    String pLogInterval = (int) logIntervalRxed[0] + " Seconds";

                    Float flowRateValue = ByteBuffer.wrap(flowRateRxed).order(LITTLE_ENDIAN).getFloat();
                    // Each 16-byte set holds four consecutive floats, at offsets 0, 4, 8 and 12 of
                    // its array.
                    lathomeset1 = ByteBuffer.wrap(latlongSet1, 0, 4).order(LITTLE_ENDIAN).getFloat();
                    longhomeset1 = ByteBuffer.wrap(latlongSet1, 4, 4).order(LITTLE_ENDIAN).getFloat();
                    latschoolset1 = ByteBuffer.wrap(latlongSet1, 8, 4).order(LITTLE_ENDIAN).getFloat();
                    longschoolset1 = ByteBuffer.wrap(latlongSet1, 12, 4).order(LITTLE_ENDIAN).getFloat();
                    lathomeset2 = ByteBuffer.wrap(latlongSet2, 0, 4).order(LITTLE_ENDIAN).getFloat();
                    longhomeset2 = ByteBuffer.wrap(latlongSet2, 4, 4).order(LITTLE_ENDIAN).getFloat();
                    latschoolset2 = ByteBuffer.wrap(latlongSet2, 8, 4).order(LITTLE_ENDIAN).getFloat();
                    longschoolset2 = ByteBuffer.wrap(latlongSet2, 12, 4).order(LITTLE_ENDIAN).getFloat();


                    String flowRateText = String.format("%.1f", flowRateValue);
                    mFlowRate.setText(flowRateText + " LPM" + "\n");
                    mSampleName.setText(pGeneralInfo + "\n");
                    mCartridgeID.setText(pCartridgeID + "\n");
                    mDutyCycle.setText(pDutyCycle + "%" + "\n");
                    mLogInterval.setText(pLogInterval + "\n");
                } else if (data[0] == (byte)0xFE) {

                    // A file chunk carries a 60-byte name at bytes 1-60. The payload copy starts
                    // at byte 60 and saveFileInDownloadDirectory drops its first byte, so the
                    // written data begins at byte 61, just after the name.
                    byte[] fileName = new byte[60];
                    System.arraycopy(data, 1, fileName, 0, fileName.length);
                    String filename = new String(fileName, Charset.forName("utf-8"));
                    byte[] payload = Arrays.copyOfRange(data, 60, data.length);

                    saveFileInDownloadDirectory(filename, payload);
                }
                else if (data[0] == (byte)0x15) {
                    // A 0x15 packet carries only a flow offset float at bytes 1-4. Receiving one
                    // also makes the offset row visible.
                    byte[] receivedFlowOffset = new byte[4];
                    System.arraycopy(data, 1, receivedFlowOffset, 0, receivedFlowOffset.length);
                    mFlowOffsetLayout.setVisibility(VISIBLE);

                    Float offsetTicks = ByteBuffer.wrap(receivedFlowOffset).order(LITTLE_ENDIAN).getFloat();

                    String flowOffset = String.format("%.1f", offsetTicks);
                    mFlowOffset.setText(flowOffset + "%\n");
                }

            }
        });

        bt.setBluetoothConnectionListener(new BluetoothSPP.BluetoothConnectionListener() {
            // Swaps the menu back to the connect entry so another device can be chosen.
            public void onDeviceDisconnected() {
                mTextStatus.setText("Not connected");
                menu.clear();
                getMenuInflater().inflate(R.menu.menu_connection, menu);
            }

            public void onDeviceConnectionFailed() {
                mTextStatus.setText("Connection failed");
            }

            // A device name containing "MS" gets the coordinates button enabled and its toggle
            // checked; any other name gets both turned off.
            public void onDeviceConnected(String name, String address) {
                mTextStatus.setText("Connected to " + name);

                if(name.contains("MS")){
                    mGPScoordinates.setEnabled(true);
                    mGPScoordinatesToggle.setChecked(true);
                }
                else {
                    mGPScoordinates.setEnabled(false);
                    mGPScoordinatesToggle.setChecked(false);
                }


                // Sends a one-byte 0x04 with code 4, then resets the screen: the menu offers
                // disconnect, the download button is re-armed, and the setting toggles are shown
                // checked.
                byte[] selection = new byte[1];
                selection[0] = 0x04;
                bt.send(selection, 4);
                menu.clear();
                getMenuInflater().inflate(R.menu.menu_disconnection, menu);

                mDownloadButton.setEnabled(true);
                mDownloadButton.setText("Begin File Download");
                mDownloadButton.setTextColor(Color.BLACK);
                mDownloadButton.setBackgroundColor(Color.LTGRAY);

                mGPScoordinatesToggle.setEnabled(true);
                mGPSsettings.setChecked(true);
                mLEDsettings.setChecked(true);
                mStartsettings.setChecked(true);
                mLogsettings.setChecked(true);
                // The start label returns to Now, the duration to Indefinite, and the two flags
                // below are cleared. Until new picks are made, showStart then uses the current
                // time as the start and the custom end pickers for the end.
                mStartDelay.setText("Now");
                mSampleDuration.setText("Indefinite");
                //clearing the startTime and duration Date/times and re booleans
                StartTimePickerFragment.timeSet = false;
                EndTimeQuickPickDialogFragment.quickPickEnabled = false;
            }
        });

        //Android 6 Work-around
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // On Android 6 and later the write permission is asked for at run time. The
            // explanation dialog requests it only when dismissed, by any means, so the system
            // prompt comes after it.
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("This app needs to download files");
                builder.setMessage("Please grant file download access so that you can grab data files wirelessly.");
                builder.setPositiveButton(android.R.string.ok, null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                });
                builder.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only the first result is checked, since exactly one permission is requested
                // under this code; an interrupted request gives empty arrays.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                    // A refusal only shows an information dialog whose dismissal does nothing; the
                    // permission is not requested again here.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since location access has not been granted, this app will not be able to discover beacons when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
                return;
            }
        }
    }

    /**
     * Writes one received file into Downloads/UPAS on external storage. Nothing is written and no
     * message is shown when that storage is not mounted.
     */
    private void saveFileInDownloadDirectory(String filename, byte[] payloadByteArray) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File downloadDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "UPAS");
            if (!downloadDirectory.exists() || !downloadDirectory.isDirectory()) {
                // mkdir's result is not checked. If the folder still does not exist, opening the
                // stream below throws an IOException, which ends in the toast.
                downloadDirectory.mkdir();
            }
            File file = new File(downloadDirectory, filename);
            FileOutputStream os;
            try {
                // The name comes from the device, so its resolved path must lie under the download
                // folder before anything is opened. A name such as "../x" resolves outside and is
                // turned into an IOException that ends in the toast.
                if (!isInsideDirectory(file, downloadDirectory)) {
                    throw new IOException("File name outside download directory: " + filename);
                }
                // An existing file with the same name is overwritten, not appended to.
                os = new FileOutputStream(file);
                try {
                    // write the payload without its first byte
                    os.write(payloadByteArray,1,payloadByteArray.length-1);
                } finally {
                    os.close();
                }
                // Asks the media scanner to index the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, new String[] {file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (IOException e) {
                Toast.makeText(this,"Problem occurred saving file",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator on
     * the base keeps a sibling folder such as UPAS2 from matching UPAS.
     */
    private static boolean isInsideDirectory(File file, File directory) throws IOException {
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Always starts with the connect menu; the connection listener swaps it on later events.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_connection, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Opens the device list with request code 384; onActivityResult connects to the device it
        // returns.
        if(id == R.id.menu_device_connect) {
            bt.setDeviceTarget(false);
            Intent intent = new Intent(getApplicationContext(), DeviceList.class);
            startActivityForResult(intent, 384);
        }
        else if(id == R.id.menu_disconnect) {
            // A disconnect is only attempted while the service reports a connection.
            if (bt.getServiceState() == BluetoothSPP.STATE_CONNECTED) {
                bt.disconnect();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the Bluetooth service that onStart or onActivityResult started.
     */
    public void onDestroy() {
        super.onDestroy();
        bt.stopService();
    }

    /**
     * If Bluetooth is off, the enable request (code 385) leaves starting the service to
     * onActivityResult. Otherwise the service is set up here, and skipped when it is already
     * available, so returning to the activity does not start it twice.
     */
    public void onStart() {
        super.onStart();
        if(!bt.isBluetoothEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 385);
        } else {
            if(!bt.isServiceAvailable()) {
                bt.setupService();
                bt.startService(true);
                setup();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the GPS coordinates screen. The first set is sent with code 10 and the
        // second with code 11.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            byte[] secondsetcoordinates;
            secondsetcoordinates = data.getByteArrayExtra("secondgpsset");
            byte[] firstsetcoordinates;
            firstsetcoordinates = data.getByteArrayExtra("firstgpsset");

            // The first set is sent before the second.
            bt.send(firstsetcoordinates, 10);
            bt.send(secondsetcoordinates, 11);
        }

        // 384 is the device list, whose result Intent is passed to connect unchanged.
        if(requestCode == 384) {
            if(resultCode == Activity.RESULT_OK)
                bt.connect(data);
        } else if(requestCode == 385) {
            // 385 is the Bluetooth enable request. Refusing it shows a toast and closes the
            // activity.
            if(resultCode == Activity.RESULT_OK) {
                bt.setupService();
                bt.startService(true);
                setup();
            } else {
                Toast.makeText(getApplicationContext()
                        , "Bluetooth was not enabled."
                        , Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Empty. It is called after the service starts, from both onStart and onActivityResult.
     */
    public void setup() {
    }

    /**
     * Click handler for the download button: shows Downloading in red and sends 0x0F with code 15.
     * The data listener saves 0xFE packets and turns the button green on 0xFD.
     */
    public void DownloadFile (View view) {

        Button button = findViewById(R.id.download_button);
        button.setEnabled(false);
        button.setText("Downloading");
        button.setBackgroundColor(Color.RED);
        button.setTextColor(Color.WHITE);
        byte[] selection = new byte[1];
        selection[0] = 0x0F;
        bt.send(selection, 15);
    }


    /**
     * Each of these handlers only shows its dialog fragment. The activity's positive-click
     * callback for that dialog reads the entry and sends it.
     */
    public void setSampleName(View view) {
        DialogFragment newFragment = new SampleNameDialogFragment();
        newFragment.show(getFragmentManager(), "SampleNameDialogFragment");
    }
    public void setLogInterval(View view) {
        DialogFragment newFragment = new LogIntervalDialogFragment();
        newFragment.show(getFragmentManager(), "LogIntervalDialogFragment");
    }
    public void setFlowRate(View view) {
        DialogFragment newFragment = new FlowRateDialogFragment();
        newFragment.show(getFragmentManager(), "FlowRateDialogFragment");
    }

    public void setFlowOffset(View view) {
        DialogFragment newFragment = new FlowOffsetDialogFragment();
        newFragment.show(getFragmentManager(), "FlowOffsetDialogFragment");
    }
    public void setCartridgeId(View view) {
        DialogFragment newFragment = new CartridgeIdDialogFragment();
        newFragment.show(getFragmentManager(), "CartridgeIdDialogFragment");
    }
    public void setDutyCycleUpdated(View view) {
        DialogFragment newFragment = new DutyCycleDialogFragmentUpdated();
        newFragment.show(getFragmentManager(), "DutyCycleDialogFragmentUpdated");
    }

    /**
     * Starts the start-time flow with the date picker; onStartTimeSet is the method that sends the
     * chosen start.
     */
    public void showTimePickerDialog(View view){
        DialogFragment newFragment = new StartDatePickerFragment();
        newFragment.show(getFragmentManager(), "startDatePicker");
    }

    /**
     * Opens the quick duration picker. Its static endHours, endMinutes and quickPickEnabled are
     * read by onDurationTimePositiveClick and showStart.
     */
    public void showDurationTimePickerDialog(View view){
        DialogFragment newFragment = new EndTimeQuickPickDialogFragment();
        newFragment.show(getFragmentManager(), "endDatePicker");
    }

    public void showEndDatePickerDialog(View view){
        // A custom end replaces the quick pick, so showStart reads the end date and time.
        EndTimeQuickPickDialogFragment.quickPickEnabled = false;
        DialogFragment newFragment = new EndDatePickerFragment();
        newFragment.show(getFragmentManager(), "customEndDatePicker");
    }


    /**
     * Builds the duration dialog by hand, with hours 0-8760 and minutes 0-59 and a toggle that
     * hides both pickers for an indefinite duration.
     */
    public void showSampleDurationTimePickerDialog(View view){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.sample_duration_picker, null);
        dialogBuilder.setTitle("Sample Duration");
        dialogBuilder.setView(dialogView);

        final NumberPicker hourPicker = dialogView.findViewById(R.id.hourPicker);
        hourPicker.setMaxValue(8760);
        hourPicker.setMinValue(0);
        hourPicker.getWrapSelectorWheel();
        final NumberPicker minPicker = dialogView.findViewById(R.id.minutePicker);
        minPicker.setMaxValue(59);
        minPicker.setMinValue(0);
        hourPicker.getWrapSelectorWheel();
        final ToggleButton durationToggle = dialogView.findViewById(R.id.duration_toggleButton);
        final LinearLayout mSampleDurationLabelLayout = dialogView.findViewById(R.id.durationPickerLabels);
        final LinearLayout mSampleDurationPickerLayout = dialogView.findViewById(R.id.durationPickers);

        // The dialog opens in the state of the current duration. Indefinite hides the pickers;
        // otherwise they are preset, so 8100 seconds gives 2 hours and 15 minutes.
        if (sampleDurationSec>=360000000){
            durationToggle.setChecked(false);
            mSampleDurationLabelLayout.setVisibility(GONE);
            mSampleDurationPickerLayout.setVisibility(GONE);
        }
        else {
            durationToggle.setChecked(true);
            mSampleDurationLabelLayout.setVisibility(VISIBLE);
            mSampleDurationPickerLayout.setVisibility(VISIBLE);

            int durationHours      = sampleDurationSec / 3600;
            int durationMinutes    = (sampleDurationSec - (durationHours * 3600))/ 60;
            hourPicker.setValue(durationHours);
            minPicker.setValue(durationMinutes);
        }

        // The toggle only shows or hides the pickers; whether the duration is indefinite is
        // settled when Done is pressed.
        durationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (durationToggle.isChecked())
                {
                    mSampleDurationLabelLayout.setVisibility(VISIBLE);
                    mSampleDurationPickerLayout.setVisibility(VISIBLE);
                } else
                {
                    mSampleDurationLabelLayout.setVisibility(GONE);
                    mSampleDurationPickerLayout.setVisibility(GONE);
                }
            }
        });

        // Changing a wheel updates sampleDurationSec straight away, not only when Done is pressed;
        // Cancel puts back the label and duration held when the dialog opened.
        final int keptDurationSec = sampleDurationSec;
        final CharSequence keptDurationLabel = mSampleDuration.getText();
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                Log.d("sampleDuration", "onValueChange: " );
                // The hour wheel's label leaves out minutes; the minute wheel's label shows both.
                mSampleDuration.setText(String.valueOf(hourPicker.getValue()) + " Hrs");
                sampleDurationSec = hourPicker.getValue() * 3600 + minPicker.getValue() * 60;
            }
        });

        minPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {

                Log.d("sampleDuration", "onValueChange: " );
                mSampleDuration.setText(String.valueOf(hourPicker.getValue()) + " Hrs"
                                        + String.valueOf(minPicker.getValue()) + " Min");
                sampleDurationSec = hourPicker.getValue() * 3600
                                    + minPicker.getValue() * 60;
            }
        });


        // Done is the only place this dialog sends anything. Indefinite goes as 360000000,
        // otherwise hours*3600+minutes*60, so 2 h 15 min is 8100, sent as a 4-byte little-endian
        // int with code 24.
        dialogBuilder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Log.d("sampleDuration", "onClick: " + String.valueOf(hourPicker.getValue()) + String.valueOf(minPicker.getValue()));


                if (!durationToggle.isChecked()) {
                    mSampleDuration.setText("Indefinite");
                    sampleDurationSec = 360000000;
                }else
                {
                    mSampleDuration.setText(String.valueOf(hourPicker.getValue()) + " Hrs" + String.valueOf(minPicker.getValue()) + " Min");
                    sampleDurationSec = hourPicker.getValue() * 3600
                                        + minPicker.getValue() * 60;

                }


                // Save value into the device here, once done
                byte[] endVal = ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putInt(sampleDurationSec).array();
                bt.send(endVal,24);
            }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mSampleDuration.setText(keptDurationLabel);
                sampleDurationSec = keptDurationSec;
            }
        });

        AlertDialog b = dialogBuilder.create();
        b.show();
    }



    /**
     * Turning GPS on sends code 14. Unless the device is locked, it then leaves the coordinates
     * toggle unchecked but usable and the coordinates button off, and sends the ME on command.
     * Turning it off sends code 9, disables those controls when unlocked, and sends the ME off
     * command.
     */
    public void setGPSsettings(View view){
        if (mGPSsettings.isChecked())
        {
            GPStoggleON();
            if (!appLockState) {
                mGPScoordinatesToggle.setChecked(false);
                mGPScoordinatesToggle.setEnabled(true);
                mGPScoordinates.setEnabled(false);
            }
            MEtoggleON();
        }
        // A second if instead of else; the first branch does not change mGPSsettings, so exactly
        // one branch runs.
        if (!mGPSsettings.isChecked())
        {
            GPStoggleOFF();
            if (!appLockState) {
                mGPScoordinatesToggle.setChecked(false);
                mGPScoordinatesToggle.setEnabled(false);
                mGPScoordinates.setEnabled(false);
            }
            MEtoggleOFF();
        }
    }

    public void GPStoggleOFF()
    {
        byte[] selection = new byte[1];
        selection[0] = 0x09;
        bt.send(selection, 9);
    }

    public void GPStoggleON()
    {
        byte[] selection = new byte[1];
        selection[0] = 0x0E;
        bt.send(selection, 14);
    }

    /**
     * Click handler for the coordinates toggle: the coordinates button follows the toggle, and the
     * matching ME command is sent.
     */
    public void setMEsettings(View w_view)
    {
        if (mGPScoordinatesToggle.isChecked())
        {
            mGPScoordinates.setEnabled(true);
            MEtoggleON();
        }
        if (!mGPScoordinatesToggle.isChecked())
        {
            mGPScoordinates.setEnabled(false);
            MEtoggleOFF();
        }
    }

    /**
     * Both ME commands are two bytes sent with code 22, differing only in the first byte: 0x14 for
     * off, 0x16 for on.
     */
    public void MEtoggleOFF(){

        byte[] selection = new byte[2];
        selection[0] = 0x14;
        selection[1] = 0x01;
        bt.send(selection, 22);
    }

    public void MEtoggleON()
    {
        byte[] selection = new byte[2];
        selection[0] =  0x16;
        selection[1] =  0x01;
        bt.send(selection, 22);
    }

    /**
     * The log toggle sends a single byte, 0x10 with code 16 for on and 0x11 with code 17 for off.
     */
    public void setLogsettings(View w_view)
    {
        if (mLogsettings.isChecked())
        {
            DefaultLogtoggleON();
        }
        if (!mLogsettings.isChecked())
        {
            DefaultLogtoggleOFF();
        }
    }

    public void DefaultLogtoggleON() {
        byte[] selection = new byte[1];
        selection[0] = 0x10;
        bt.send(selection, 16);
    }

    public void DefaultLogtoggleOFF() {
        byte[] selection = new byte[1];
        selection[0] = 0x11;
        bt.send(selection, 17);
    }

    public void setLEDsettings(View w_view)
    {
        if (mLEDsettings.isChecked())
        {
            DefaultLEDtoggleON();
        }
        if (!mLEDsettings.isChecked())
        {
            DefaultLEDtoggleOFF();
        }
    }

    /**
     * The LED commands are two bytes with code 19; the second byte is 0x01 for on and 0x02 for
     * off.
     */
    public void DefaultLEDtoggleON() {
        byte[] selection = new byte[2];
        selection[0] = 0x13;
        selection[1] = 0x01;

        bt.send(selection, 19);
    }

    public void DefaultLEDtoggleOFF() {
        byte[] selection = new byte[2];
        selection[0] = 0x13;
        selection[1] = 0x02;
        bt.send(selection, 19);
    }

    public void setStartsettings(View w_view)
    {
        if (mStartsettings.isChecked())
        {
            DefaultStarttoggleON();
        }
        if (!mStartsettings.isChecked())
        {
            DefaultStarttoggleOFF();
        }
    }

    /**
     * The start commands follow the LED pattern with code 20: 0x14 then 0x01 for on, or 0x02 for
     * off.
     */
    public void DefaultStarttoggleON() {
        byte[] selection = new byte[2];
        selection[0] = 0x14;
        selection[1] = 0x01;

        bt.send(selection, 20);
    }

    public void DefaultStarttoggleOFF() {

        byte[] selection = new byte[2];
        selection[0] = 0x14;
        selection[1] = 0x02;
        bt.send(selection, 20);
    }



    /**
     * Passes the last received coordinates to GPSCoordinatesActivity with request code 1;
     * onActivityResult sends the edited sets back. The values are null when no settings packet has
     * arrived yet.
     */
    public void setGPScoordinates(View v)
    {
        Intent intentaction = new Intent(this, GPSCoordinatesActivity.class);
        intentaction.putExtra("lathomeset1", lathomeset1);
        intentaction.putExtra("longhomeset1", longhomeset1);
        intentaction.putExtra("latschoolset1", latschoolset1);
        intentaction.putExtra("longschoolset1", longschoolset1);
        intentaction.putExtra("lathomeset2", lathomeset2);
        intentaction.putExtra("longhomeset2", longhomeset2);
        intentaction.putExtra("latschoolset2", latschoolset2);
        intentaction.putExtra("longschoolset2", longschoolset2);
        setResult(RESULT_OK, intentaction);
        startActivityForResult(intentaction, 1);
    }




    /**
     * The sample name is padded on the right with underscores to 15 characters and sent with code
     * 3. So "abc" goes out as "abc" followed by twelve underscores.
     */
    @Override
    public void onSamplePositiveClick(DialogFragment dialog) {
        EditText inputSampleName = dialog.getDialog().findViewById(R.id.sample_name_input);
        String msg = inputSampleName.getText().toString();
        while (msg.length() != 15)
        {
            msg = msg + "_";
        }
        byte[] buffer = msg.getBytes();
        bt.send(buffer, 3);
    }


    /**
     * The cartridge id is left-padded with zeros to three characters and sent as text with code
     * 12, so "7" goes out as "007".
     */
    @Override
    public void onCartridgeIdPositiveClick(DialogFragment dialog) {
        EditText inputCartridgeId = dialog.getDialog().findViewById(R.id.cartridge_id_input);
        String msg = inputCartridgeId.getText().toString();
        while (msg.length() != 3)
        {
            msg = "0" + msg;
        }
        byte[] buffer = msg.getBytes();
        bt.send(buffer, 12);
    }

    /**
     * Text form of the duty cycle, zero-padded to three characters like the cartridge id, so "50"
     * becomes "050", sent with code 13.
     */
    @Override
    public void onDutyCyclePositiveClick(DialogFragment dialog) {
        EditText inputDutyCycle = dialog.getDialog().findViewById(R.id.duty_cycle_input);
        String msg = inputDutyCycle.getText().toString();
        while (msg.length() != 3)
        {
            msg = "0" + msg;
        }
        byte[] buffer = msg.getBytes();
        bt.send(buffer, 13);
    }

    /**
     * The newer duty cycle dialog uses the same code 13, but sends a single binary byte taken from
     * the dialog's static selection instead of text.
     */
    @Override
    public void onDutyCyclePositiveClickUpdated(DialogFragment dialog) {

        byte[] dutyCycleNumber = new byte[1]; //change to 4 for float
        dutyCycleNumber[0] = (byte)DutyCycleDialogFragmentUpdated.selectedDutyCyclevariable;
        bt.send(dutyCycleNumber, 13);
    }

    /**
     * Shows the chosen offset at once with one decimal and sends it as a little-endian float with
     * code 21. It then blocks the calling thread for 800 ms; an interrupt ends the wait early and
     * is flagged again on the thread.
     */
    @Override
    public void onFlowOffsetPositiveClick(DialogFragment dialog)
    {
        byte[] flowOffsetValue = ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putFloat(FlowOffsetDialogFragment.selectedFlowOffset).array();
        String flowOffset = String.format("%.1f", FlowOffsetDialogFragment.selectedFlowOffset);
        mFlowOffset.setText(flowOffset + "%\n");
        bt.send(flowOffsetValue, 21);
        try {
            Thread.sleep(800);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

    }

    /**
     * Sends the start as seconds from now, the picked date and time minus the current time. So a
     * start 90 minutes ahead gives 5400, and a past time gives a negative number. The int fills
     * the first four bytes of an eight-byte buffer, with the rest zero, and is sent with code 23.
     */
    public void onStartTimeSet(){

        Calendar newCal = Calendar.getInstance();
        newCal.set(StartDatePickerFragment.startYear, StartDatePickerFragment.startMonth, StartDatePickerFragment.startDay,
        StartTimePickerFragment.startHour, StartTimePickerFragment.startMinutes, StartTimePickerFragment.startSeconds);

        Date startDateDisplay = newCal.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy HH:mm");
        String startDateString = sdf.format(startDateDisplay);
        mStartDelay.setText(startDateString);

        Calendar localCal = Calendar.getInstance();
        int startInts=(int)((newCal.getTimeInMillis()-localCal.getTimeInMillis())/1000);

        byte[] startVal = ByteBuffer.allocate(8).order(LITTLE_ENDIAN).putInt(startInts).array();
        bt.send(startVal,23);
    }

    /**
     * Whole hours take precedence over minutes. With endHours 2 the minutes are ignored and 7200
     * is sent; only with zero hours are minutes used, so 30 minutes gives 1800. Sent with code 24,
     * as the duration dialog does.
     */
    public void onDurationTimePositiveClick(){

        int endInts = 0;
        if (EndTimeQuickPickDialogFragment.endHours!=0) {
            mSampleDuration.setText(String.valueOf(EndTimeQuickPickDialogFragment.endHours) + " Hrs");
            endInts = (EndTimeQuickPickDialogFragment.endHours)*3600;
        }
        else {
            mSampleDuration.setText(String.valueOf(EndTimeQuickPickDialogFragment.endMinutes) + " Min");
            endInts = (EndTimeQuickPickDialogFragment.endMinutes)*60;
        }
        byte[] endVal = ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putInt(endInts).array();
        bt.send(endVal,24);
    }

    /**
     * The selected interval is cast to a single byte and sent with code 5. The next settings
     * packet shows it back in seconds.
     */
    @Override
    public void onLogPositiveClick(DialogFragment dialog)
    {
        byte[] logIntervalNumber = new byte[1]; //change to 4 for float
        logIntervalNumber[0] = (byte) LogIntervalDialogFragment.selectedLogInterval;
        bt.send(logIntervalNumber, 5);
    }

    /**
     * The flow rate goes out as a 4-byte little-endian float with code 6. It is shown with one
     * decimal when a settings packet reports it.
     */
    @Override
    public void onFlowRatePositiveClick(DialogFragment dialog)
    {
        byte[] flowRateNumber = ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putFloat(FlowRateDialogFragment.selectedFlowRate).array();
        bt.send(flowRateNumber, 6);

    }

    /**
     * Cancelling any of the dialogs sends nothing.
     */
    @Override
    public void onDialogNegativeClick(DialogFragment dialog)
    {

    }


    /**
     * Click handler for starting a sample: builds the sample window, sends it with code 2 and
     * opens the confirm dialog. The current time is sent only afterwards, by onStartPositiveClick.
     */
    public void showStart(View w_view) {

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        // Without a picked start time, both calendars stay at the current time.
        if (StartTimePickerFragment.timeSet) { //payload same date as latest startTime message
            startCal.set(StartDatePickerFragment.startYear, StartDatePickerFragment.startMonth, StartDatePickerFragment.startDay,
                    StartTimePickerFragment.startHour, StartTimePickerFragment.startMinutes, StartTimePickerFragment.startSeconds);
            endCal.set(StartDatePickerFragment.startYear, StartDatePickerFragment.startMonth, StartDatePickerFragment.startDay,
                    StartTimePickerFragment.startHour, StartTimePickerFragment.startMinutes, StartTimePickerFragment.startSeconds);
        }

        startDate = startCal.getTime();


        //split quick pick and custom pick to build the end date
        if (EndTimeQuickPickDialogFragment.quickPickEnabled) {
            // A quick pick adds its hours and minutes to the start. Otherwise the end comes
            // entirely from the custom end pickers' static values, as they stand.
            endCal.add(Calendar.HOUR_OF_DAY, EndTimeQuickPickDialogFragment.endHours);
            endCal.add(Calendar.MINUTE, EndTimeQuickPickDialogFragment.endMinutes);
        } else { //set end date and time prior to pass through
            endCal.set(EndDatePickerFragment.endYear, EndDatePickerFragment.endMonth, EndDatePickerFragment.endDay,
                    EndTimePickerFragment.endHour, EndTimePickerFragment.endMinutes, EndTimePickerFragment.endSeconds);
        }

        //collate the payload and send here to MCU as StartTime Update for Duty Cycle math
        byte[] startEndTimePayload = new byte[12];
        // Each six-byte half is a zero byte followed by minute, hour, day, month and year. The
        // month gets +1 because Calendar months start at zero, and the year is stored as year
        // minus 2000.
        startEndTimePayload[0] = (byte)0;
        startEndTimePayload[1] = (byte) startCal.get(Calendar.MINUTE);
        startEndTimePayload[2] = (byte) startCal.get(Calendar.HOUR_OF_DAY);
        startEndTimePayload[3] = (byte) startCal.get(Calendar.DAY_OF_MONTH);
        startEndTimePayload[4] = (byte) (startCal.get(Calendar.MONTH)+1);
        startEndTimePayload[5] = (byte) (startCal.get(Calendar.YEAR)-2000);

        startEndTimePayload[6] = (byte)0;
        startEndTimePayload[7] = (byte) endCal.get(Calendar.MINUTE);
        startEndTimePayload[8] = (byte) endCal.get(Calendar.HOUR_OF_DAY);
        startEndTimePayload[9] = (byte) endCal.get(Calendar.DAY_OF_MONTH);
        startEndTimePayload[10] = (byte) (endCal.get(Calendar.MONTH)+1);
        startEndTimePayload[11] = (byte) (endCal.get(Calendar.YEAR)-2000);
        bt.send(startEndTimePayload, 2);

        endDate = endCal.getTime();

        DialogFragment newFragment = new StartSampleDialogFragment();
        newFragment.show(getFragmentManager(), "START");
    }

    /**
     * Runs when the start is confirmed. It sends the current minute, hour, day, month and year
     * with code 1, in the same six-byte form as showStart, then an eight-byte message with code 8.
     */
    @Override
    public void onStartPositiveClick(DialogFragment dialog) {
        Calendar startCal = Calendar.getInstance();

        byte[] statusTimePayload = new byte[6];
        statusTimePayload[0] = (byte)0;
        statusTimePayload[1] = (byte) startCal.get(Calendar.MINUTE);
        statusTimePayload[2] = (byte) startCal.get(Calendar.HOUR_OF_DAY);
        statusTimePayload[3] = (byte) startCal.get(Calendar.DAY_OF_MONTH);
        statusTimePayload[4] = (byte) (startCal.get(Calendar.MONTH)+1);
        statusTimePayload[5] = (byte) (startCal.get(Calendar.YEAR)-2000);
        bt.send(statusTimePayload,1);

        //send date time and version number
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        // Sent as a float in hours, so a +5:30 zone (19800000 ms) is sent as 5.5.
        float offsetFromUtc = tz.getOffset(now.getTime())/3600000f; // From TimeZone in hours
        byte[]  tempTimePayload = ByteBuffer.allocate(4).order(LITTLE_ENDIAN).putFloat(offsetFromUtc).array();
        // Each version part is read as the single character at position 0, 2 or 4, so "2.1.9"
        // gives 2, 1 and 9.
        String v = "2.1.9";

        byte[] versionNumber = new byte[4];
        versionNumber[0] = 0x41;
        versionNumber[1] = (byte)Integer.parseInt(v.substring(0,1)); // major
        versionNumber[2] = (byte)Integer.parseInt(v.substring(2,3)); // minor
        versionNumber[3] = (byte)Integer.parseInt(v.substring(4,5)); // patch

        // The four float bytes of the zone offset come first, then 0x41 and the three version
        // numbers.
        byte[] updateTimeDateVersion = new byte[8];
        updateTimeDateVersion[0] = tempTimePayload[0];
        updateTimeDateVersion[1] = tempTimePayload[1];
        updateTimeDateVersion[2] = tempTimePayload[2];
        updateTimeDateVersion[3] = tempTimePayload[3];
        updateTimeDateVersion[4] = versionNumber[0];
        updateTimeDateVersion[5] = versionNumber[1];
        updateTimeDateVersion[6] = versionNumber[2];
        updateTimeDateVersion[7] = versionNumber[3];
        bt.send(updateTimeDateVersion,8);

    }

}
