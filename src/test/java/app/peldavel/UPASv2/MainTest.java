/*
 * Clicks each of the launcher's five buttons in turn, checks the started intent names the matching
 * screen class, then builds that screen from the intent and asserts it is not finishing.
 */
package app.peldavel.UPASv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.peldavel.bluetotohspp.library.DeviceList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher, as the README's start command does, and opens each of its screens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // Created before the launcher starts, and the reference is dropped.
        new SamplerStandIn();
        Main main = Robolectric.setupActivity(Main.class);
        int[] buttons = {R.id.btnSimple, R.id.btnListener, R.id.btnAutoConnect, R.id.btnDeviceList,
                R.id.btnTerminal};
        Class<?>[] screens = {SimpleActivity.class, ListenerActivity.class,
                AutoConnectActivity.class, DeviceList.class, TerminalActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // its own click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass turns the Class<?> array entry into the Class of an Activity that
            // buildActivity accepts.
            Activity screen = Robolectric.buildActivity(
                    screens[i].asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.isFinishing());
        }
    }
}
