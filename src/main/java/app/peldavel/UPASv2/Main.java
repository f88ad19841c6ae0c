/*
 * Launcher screen with five buttons, each starting a different activity. onCreate registers this
 * activity as the click listener for all five buttons. onClick then switches on the clicked view's
 * id, so a view with any other id does nothing.
 */
package app.peldavel.UPASv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.peldavel.bluetotohspp.library.DeviceList;

public class Main extends Activity implements View.OnClickListener {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// A button must be registered here to reach onClick; an id added to the layout but not
		// here is never dispatched.
		findViewById(R.id.btnSimple).setOnClickListener(this);
		findViewById(R.id.btnListener).setOnClickListener(this);
		findViewById(R.id.btnAutoConnect).setOnClickListener(this);
		findViewById(R.id.btnDeviceList).setOnClickListener(this);
		findViewById(R.id.btnTerminal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnAutoConnect :
			startActivity(new Intent(getApplicationContext(), AutoConnectActivity.class));
			break;
		case R.id.btnListener :
			startActivity(new Intent(getApplicationContext(), ListenerActivity.class));
			break;
		case R.id.btnDeviceList :
			startActivity(new Intent(getApplicationContext(), DeviceList.class));
			break;
		case R.id.btnSimple :
			startActivity(new Intent(getApplicationContext(), SimpleActivity.class));
			break;
		case R.id.btnTerminal :
			startActivity(new Intent(getApplicationContext(), TerminalActivity.class));
			break;
		}
	}
}
