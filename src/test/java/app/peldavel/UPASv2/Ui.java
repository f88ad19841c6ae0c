package app.peldavel.UPASv2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.peldavel.bluetotohspp.library.DeviceList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Drives the screens as a user does, and waits for what the serial layer posts. */
public final class Ui {

    private Ui() {
    }

    /** Picks the first device in the DeviceList that screen opened, and hands screen the result. */
    static ShadowActivity.IntentForResult pickInDeviceList(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        DeviceList list = Robolectric.buildActivity(DeviceList.class, request.intent).setup().get();
        list.getListView().performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
        return request;
    }

    /** Runs the main looper until condition holds, for the serial layer's background thread. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("Timed out waiting for the main thread");
    }
}
