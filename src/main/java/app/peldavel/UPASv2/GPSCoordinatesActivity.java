/*
 * Lets the user edit two sets of home and school latitude/longitude values and returns them to the
 * caller packed as bytes. onCreate reads eight floats from the launching intent, shows each one on
 * a button and keeps a parseable string copy of each in a field. Each setm* handler opens a dialog
 * fragment, and that dialog's positive callback copies the typed text into the matching string
 * field and button label. saveCoordinates parses all the strings, packs each set into a 16-byte
 * little-endian array and finishes with RESULT_OK. backButton finishes without setting a result.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.peldavel.bluetotohspp.library.BluetoothSPP;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;

public class GPSCoordinatesActivity extends TerminalActivity
        implements LatitudeHome1Fragment.NoticeDialogListener,
        LongitudeHome1Fragment.NoticeDialogListener,
        LatitudeHome2Fragment.NoticeDialogListener,
        LongitudeHome2Fragment.NoticeDialogListener,
        LatitudeSchoolFragment.NoticeDialogListener,
        LongitudeSchoolFragment.NoticeDialogListener,
        LatitudeSchool2Fragment.NoticeDialogListener,
        LongitudeSchool2Fragment.NoticeDialogListener {

    /**
     * One button per coordinate; its label shows the value and is kept in step with the matching
     * string field, both in onCreate and in each positive-click callback.
     */
    private Button mLatitudeHome2;
    private Button mLongitudeHome1;
    private Button mLongitudeHome2;
    private Button mLatitudeSchool;
    private Button mLongitudeSchool;
    private Button mLatitudeSchool2;
    private Button mLongitudeSchool2;
    private Button mClear;
    private Button mLatitudeHome1;

    /**
     * These strings are the only source that saveCoordinates parses. onCreate overwrites every
     * default from the intent extras before the user can interact with the screen.
     */
    private String mLatHome1 = "1.000000";
    private String mLatHome2 = "1.000000";
    private String mLongHome1 = "1.000000";
    private String mLongHome2 = "1.000000";
    private String mLatSchool1 = "1.000000";
    private String mLatSchool2 = "1.000000";
    private String mLongSchool1 = "1.000000";
    private String mLongSchool2 = "1.000000";
    private Float flowrateGPSactivity;
    private TextView mTextStatus;

    /**
     * Shadows the inherited field of the same name; onCreate copies the parent's reference into
     * it.
     */
    BluetoothSPP bt;

    Menu menu;

    BluetoothSPP.BluetoothStateListener btl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_gps_coordinates);

        Log.i("Check", "onCreate");

        // Retrieves saved GPS values
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Bundle.getFloat yields 0.0 for a missing key, so an absent coordinate appears as
        // 0.000000 instead of failing. These reads require the launching intent to carry an extras
        // bundle.
        Float lathomeset1GPS = extras.getFloat("lathomeset1"); // Set 1
        Float longhomeset1GPS = extras.getFloat("longhomeset1");
        Float latschoolset1GPS = extras.getFloat("latschoolset1");
        Float longschoolset1GPS = extras.getFloat("longschoolset1");
        Float lathomeset2GPS = extras.getFloat("lathomeset2"); // Set 2
        Float longhomeset2GPS = extras.getFloat("longhomeset2");
        Float latschoolset2GPS = extras.getFloat("latschoolset2");
        Float longschoolset2GPS = extras.getFloat("longschoolset2");
        flowrateGPSactivity = extras.getFloat("flowrate");

        mTextStatus = findViewById(R.id.connection_state);

        mLatitudeHome2 = findViewById(R.id.home_2_latitude_set);
        mLatitudeHome1 = findViewById(R.id.button_testing);
        mLongitudeHome1 = findViewById(R.id.home_longitude_set);
        mLongitudeHome2 = findViewById(R.id.home_2_longitude_set);
        mLatitudeSchool = findViewById(R.id.school_latitude_set);
        mLatitudeSchool2 = findViewById(R.id.school_latitude_2);
        mLongitudeSchool = findViewById(R.id.school_longitude_set);
        mLongitudeSchool2 = findViewById(R.id.school_longitude_2);

        // All eight buttons are enabled explicitly, whatever state the layout gives them.
        mLatitudeSchool2.setEnabled(true);
        mLatitudeSchool.setEnabled(true);
        mLongitudeSchool.setEnabled(true);
        mLongitudeSchool2.setEnabled(true);
        mLongitudeHome1.setEnabled(true);
        mLatitudeHome1.setEnabled(true);
        mLatitudeHome2.setEnabled(true);
        mLongitudeHome2.setEnabled(true);

        bt = super.bt;

        // Sets first GPS coordinate set; stored strings use a fixed locale so they parse back in saveCoordinates
        mLatitudeHome1.setText(String.format("%.6f", lathomeset1GPS));
        // For example, 40.5f is shown as 40,500000 under a comma-decimal default locale but stored
        // as 40.500000. Six decimals round the value, so 12.3456789f is stored as 12.345679.
        mLatHome1 = String.format(Locale.US, "%.6f", lathomeset1GPS);
        mLongitudeHome1.setText(String.format("%.6f", longhomeset1GPS));
        mLongHome1 = String.format(Locale.US, "%.6f", longhomeset1GPS);
        mLatitudeSchool.setText(String.format("%.6f", latschoolset1GPS));
        mLatSchool1 = String.format(Locale.US, "%.6f", latschoolset1GPS);
        mLongitudeSchool.setText(String.format("%.6f", longschoolset1GPS));
        mLongSchool1 = String.format(Locale.US, "%.6f", longschoolset1GPS);

        // Sets second GPS coordinate set
        mLatitudeHome2.setText(String.format("%.6f", lathomeset2GPS));
        // The second set uses the same display/stored split, and its strings feed bytesgps2 in
        // saveCoordinates.
        mLatHome2 = String.format(Locale.US, "%.6f", lathomeset2GPS);
        mLongitudeHome2.setText(String.format("%.6f", longhomeset2GPS));
        mLongHome2 = String.format(Locale.US, "%.6f", longhomeset2GPS);
        mLatitudeSchool2.setText(String.format("%.6f", latschoolset2GPS));
        mLatSchool2 = String.format(Locale.US, "%.6f", latschoolset2GPS);
        mLongitudeSchool2.setText(String.format("%.6f", longschoolset2GPS));
        mLongSchool2 = String.format(Locale.US, "%.6f", longschoolset2GPS);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void setup() {

    }

    /**
     * Each setm* method takes a View, matching the signature of Android's layout onClick handlers.
     * Each shows a fresh dialog under a tag naming its class, and the dialog reports back through
     * the matching positive-click method below.
     */
    public void setmLatitudeSchool2(View view) {
        DialogFragment latlongschl2dialog = new LatitudeSchool2Fragment();
        latlongschl2dialog.show(getFragmentManager(), "LatitudeSchool2Fragment");
    }

    public void setmLongitudeSchool2(View view){
        DialogFragment latlongschl2dialog = new LongitudeSchool2Fragment();
        latlongschl2dialog.show(getFragmentManager(), "LongitudeSchool2Fragment");
    }

    public void setmLatitude1Home1(View view) {
        DialogFragment latlonghome1dialog = new LatitudeHome1Fragment();
        latlonghome1dialog.show(getFragmentManager(), "LatitudeHome1Fragment");
    }
    public void setmLongitudeHome1(View view) {
        DialogFragment latlonghome1dialog = new LongitudeHome1Fragment();
        latlonghome1dialog.show(getFragmentManager(), "LongitudeHome1Fragment");
    }

    public void setmLatitudeHome2(View view) {
        DialogFragment latlonghome2dialog = new LatitudeHome2Fragment();
        latlonghome2dialog.show(getFragmentManager(), "LatitudeHome2Fragment");
    }

    public void setmLongitudeHome2(View view) {
        DialogFragment latlonghome2dialog = new LongitudeHome2Fragment();
        latlonghome2dialog.show(getFragmentManager(), "LongitudeHome2Fragment");
    }

    public void setmLatitudeSchool(View view) {
        DialogFragment latlongschl1dialog = new LatitudeSchoolFragment();
        latlongschl1dialog.show(getFragmentManager(), "LatitudeSchoolFragment");
    }

    public void setmLongitudeSchool(View view){
        DialogFragment latlongschl1dialog = new LongitudeSchoolFragment();
        latlongschl1dialog.show(getFragmentManager(), "LongitudeSchoolFragment");
    }


    @Override
    public void onDialogNegativeClick(DialogFragment dialog) {
        // User cancelled the dialog
    }

    @Override
    public void onLongitudeSchoolPositiveClick(DialogFragment dialog) {
        // Every positive callback reads the same id, so each coordinate dialog's layout must
        // contain an EditText under buttontest_name_input.
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        // The text is stored exactly as typed, with no check, and is first parsed in
        // saveCoordinates, so bad input only surfaces there.
        mLongSchool1 = ((EditText)v).getText().toString();
        mLongitudeSchool.setText(mLongSchool1);
        mLongitudeSchool.setBackgroundColor(1);
    }

    @Override
    public void onLatitudeSchoolPositiveClick(DialogFragment dialog) {
        // Uses the same three steps as the other callbacks: read the dialog text, store it,
        // relabel the button. Only the field and the button differ.
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLatSchool1 = ((EditText)v).getText().toString();
        mLatitudeSchool.setText(mLatSchool1);
        mLatitudeSchool.setBackgroundColor(1);

    }

    @Override
    public void onLatitudeSchool2PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLatSchool2 = ((EditText)v).getText().toString();
        mLatitudeSchool2.setText(mLatSchool2);
        mLatitudeSchool2.setBackgroundColor(1);

    }

    @Override
    public void onLongitudeSchool2PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLongSchool2 = ((EditText)v).getText().toString();
        mLongitudeSchool2.setText(mLongSchool2);
        mLongitudeSchool2.setBackgroundColor(1);

    }

    @Override
    public void onLatitudeHome2PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLatHome2 = ((EditText)v).getText().toString();
        mLatitudeHome2.setText(mLatHome2);
        mLatitudeHome2.setBackgroundColor(1);

    }

    @Override
    public void onLatitudeHome1PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLatHome1 = ((EditText)v).getText().toString();
        mLatitudeHome1.setText(mLatHome1);
        mLatitudeHome1.setBackgroundColor(1);

    }

    @Override
    public void onLongitudeHome1PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLongHome1 = ((EditText)v).getText().toString();
        mLongitudeHome1.setText(mLongHome1);
        mLongitudeHome1.setBackgroundColor(1);
    }

    @Override
    public void onLongitudeHome2PositiveClick(DialogFragment dialog) {
        View v = dialog.getDialog().findViewById(R.id.buttontest_name_input);
        mLongHome2 = ((EditText)v).getText().toString();
        mLongitudeHome2.setText(mLongHome2);
        mLongitudeHome2.setBackgroundColor(1);
    }

    /**
     * Parses all eight strings and packs each set as four floats in the order lat home, long home,
     * lat school, long school. Any unparsable string shows a message before a result is set.
     */
    public void saveCoordinates (View view) {
        try {
            // Send the new coordinates back to the calling activity
            // Send data through intent
            Float latHomeSet1 = Float.parseFloat(mLatHome1);
            Float longHomeSet1 = Float.parseFloat(mLongHome1);
            Float latSchoolSet1 = Float.parseFloat(mLatSchool1);
            Float longSchoolSet1 = Float.parseFloat(mLongSchool1);
            // 4*4 gives 16 bytes, four 4-byte floats in the order lat home, long home, lat school,
            // long school. Little-endian order puts each float's low byte first, so 1.0f becomes
            // 00 00 80 3F.
            byte[] bytesgps = ByteBuffer.allocate (4*4).order(ByteOrder.LITTLE_ENDIAN).putFloat(latHomeSet1)
                    .putFloat(longHomeSet1).putFloat(latSchoolSet1).putFloat(longSchoolSet1).array();

            // The second set is parsed before either array reaches the intent, so a bad value here
            // also discards the first array that was already built.
            Float latHomeSet2 = Float.parseFloat(mLatHome2);
            Float longHomeSet2 = Float.parseFloat(mLongHome2);
            Float latSchoolSet2 = Float.parseFloat(mLatSchool2);
            Float longSchoolSet2 = Float.parseFloat(mLongSchool2);
            byte[] bytesgps2 = ByteBuffer.allocate (4*4).order(ByteOrder.LITTLE_ENDIAN).putFloat(latHomeSet2)
                    .putFloat(longHomeSet2).putFloat(latSchoolSet2).putFloat(longSchoolSet2).array();
            Toast.makeText(getApplicationContext(), "Saving", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            // The caller gets the two byte arrays under these keys, not the separate floats it
            // sent in.
            intent.putExtra("firstgpsset", bytesgps);
            intent.putExtra("secondgpsset", bytesgps2);
            // RESULT_OK is set only on this path, and the finish() that follows delivers the
            // intent to the caller.
            setResult(Activity.RESULT_OK, intent);
            Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_SHORT).show();
            finish();
        } catch (NumberFormatException e) {
            // An empty or comma-decimal entry keeps the screen open to be corrected.
            Toast.makeText(getApplicationContext(), "Each coordinate must be a number", Toast.LENGTH_SHORT).show();
        }
    }

    public void backButton (View view){
        // Finishes without setResult, so the caller receives RESULT_CANCELED with no data and any
        // unsaved edits are dropped.
        finish();
    }

}
