/*
 * Checks the app's behaviour end to end on Robolectric, driving it through the DeviceRun helpers.
 * The cases cover a simulated boot with a given status byte and scan property, the warning
 * dialog's two buttons, and the status screen reached by the dialer code. Each boot or dial case
 * writes a fresh status file, then reads the started service or activity from the application
 * shadow. getNextStartedActivity removes what it returns, so several cases in one test each see
 * only their own result. Timed cases move the paused main looper forward by whole seconds instead
 * of sleeping.
 */
package com.ralneza.permissiondetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent startedActivity() {
        // Pops the oldest activity intent started through the application, or returns null once
        // none are queued.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void waitSeconds(int seconds) {
        // Runs every main-looper task that falls due within the given span of fake time; nothing
        // posted with a delay runs without this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // Boot check

    @Test
    public void bootWithCurrentRootStartsWarningAndStops() throws Exception {
        // Flag 0x20 with the scan property at 1 is expected to warn at once, with the service
        // stopped before any wait.
        CheckService service = DeviceRun.boot("0x20", "1");
        assertTrue(shadowOf(service).isStoppedBySelf());
        Intent warning = startedActivity();
        assertEquals(MainActivity.class.getName(), warning.getComponent().getClassName());
        // A service has no task of its own, so the warning it starts must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((warning.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void bootWarnsOnlyOnCurrentRootFromAFinishedScan() throws Exception {
        CheckService service = DeviceRun.boot("0x07", "1");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(startedActivity());

        // A null flag leaves the status file absent, and that must also end quietly with no
        // warning.
        service = DeviceRun.boot(null, "1");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(startedActivity());

        // Here the scan reads 0 at boot and is switched to 1 only afterwards, as if the scan
        // finished while the service waits.
        service = DeviceRun.boot("0x20", "0");
        ShadowSystemProperties.override("sys.dev.imgScan_status", "1");
        assertFalse(shadowOf(service).isStoppedBySelf());
        // Nine seconds is one short of the service's next check, so no warning yet; the tenth
        // second brings the check and the warning.
        waitSeconds(9);
        assertNull(startedActivity());
        waitSeconds(1);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(startedActivity());
    }

    @Test
    public void scanThatNeverReportsIsCheckedAfterElevenWaits() throws Exception {
        CheckService service = DeviceRun.boot("0x20", null);
        // With no scan property set the service keeps waiting: after 100 seconds, ten 10-second
        // waits, it is still running, and the eleventh wait at 110 seconds makes it check and
        // warn.
        waitSeconds(100);
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertNull(startedActivity());
        waitSeconds(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(startedActivity());
    }

    // Warning dialog

    private static MainActivity warn() {
        // setup() runs create, start and resume; the dialog is expected to be showing afterwards
        // even though no intent is given.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private int state(Class<?> component) {
        // An untouched component reads as COMPONENT_ENABLED_STATE_DEFAULT rather than ENABLED,
        // which is why the OK test only checks that the state is not DISABLED.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    @Test
    public void ignoreDisablesTheWarningForGood() {
        MainActivity activity = warn();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Security warning", shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.warning_message), shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Ignore", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks reach their listeners through a handler message, so the looper must
        // be idled before the outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(MainActivity.class));
        // Ignore must disable the boot receiver as well as the warning activity.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IntentReceiver.class));
    }

    @Test
    public void okFinishesAndKeepsTheWarning() {
        MainActivity activity = warn();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(MainActivity.class));
        assertNotEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(IntentReceiver.class));
    }

    // Status screen

    private String[] statusLines(String flag) throws Exception {
        // Writes the status byte for RootStatusActivity, sends the code, and requires that
        // activity to be the one started before building it from that intent.
        Intent started = DeviceRun.dialCode(flag);
        assertEquals(RootStatusActivity.class.getName(), started.getComponent().getClassName());
        RootStatusActivity activity = Robolectric.buildActivity(RootStatusActivity.class, started).setup().get();
        return new String[] {((TextView) activity.findViewById(R.id.rootStatus)).getText().toString(),
                ((TextView) activity.findViewById(R.id.imageStatus)).getText().toString()};
    }

    @Test
    public void dialCodeShowsRootAndImageStatus() throws Exception {
        // Flag 0x05 is expected to show 1 on both lines; a missing status file shows 0 on both.
        String[] lines = statusLines("0x05");
        assertEquals("Root Status: 1", lines[0]);
        assertEquals("Image Status: 1", lines[1]);
        lines = statusLines(null);
        assertEquals("Root Status: 0", lines[0]);
        assertEquals("Image Status: 0", lines[1]);
    }
}
