/*
 * Drives the app as a device would, supplying only what the device supplies. That is a status file
 * whose path is injected by reflection, the scan system property, the boot broadcast and the
 * dialer's secret-code broadcast. The static helpers are shared with AppTest. The two test methods
 * here read the flag, scan and press system properties so a run can be configured from the command
 * line, and they print what happened instead of asserting. Both helpers return items taken from
 * the application shadow's queues, so each must run before its result is read.
 */
package com.ralneza.permissiondetection;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start: runs the app on Robolectric as the device would, doing the device's part (the status
 * file, the scan property, the boot broadcast, the dialer code) and no more. Not a test; run it
 * with the README's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceRun {

    /** Writes the status byte {@code flag} (none when null) to a file and points {@code reader} at it. */
    static void statusFile(Class<?> reader, String flag) throws Exception {
        // A unique temp name is reserved and then deleted, so with a null flag the reader finds no
        // file at all, while a flag recreates it holding one byte.
        File file = File.createTempFile("status", ".cfg");
        file.delete();
        file.deleteOnExit();
        if (flag != null) {
            // Integer.decode accepts hex such as 0x20, and byteValue keeps its low 8 bits, so 0x20
            // is written as the single byte 32.
            Files.write(file.toPath(), new byte[] {Integer.decode(flag).byteValue()});
        }
        // The field must be static on the given class, since it is set with a null target;
        // getDeclaredField throws if the class lacks it.
        Field path = reader.getDeclaredField("BBS_LOG_PATH");
        path.setAccessible(true);
        path.set(null, file.getPath());
    }

    /** Sends the boot broadcast and creates the service that it started, as Android would. */
    static CheckService boot(String flag, String scan) throws Exception {
        statusFile(CheckService.class, flag);
        // A null scan leaves the property untouched by this call.
        if (scan != null) {
            ShadowSystemProperties.override("sys.dev.imgScan_status", scan);
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the queued broadcast, so the receiver's startService is recorded before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Only onCreate runs here; null comes back when nothing started the service, for example
        // after the receiver was disabled.
        return started == null ? null : Robolectric.buildService(CheckService.class, started).create().get();
    }

    /** Sends the dialer code to each receiver that takes it, as the dialer does. */
    static Intent dialCode(String flag) throws Exception {
        statusFile(RootStatusActivity.class, flag);
        Application app = RuntimeEnvironment.getApplication();
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://7668"));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(code, 0)) {
            // Each matching receiver gets an explicit copy of the code, addressed by its class
            // name.
            app.sendBroadcast(new Intent(code).setClassName(app, receiver.activityInfo.name));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first activity the receivers started, or null if none did.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void boot() throws Exception {
        CheckService service = boot(System.getProperty("flag"), System.getProperty("scan"));
        if (service == null) {
            System.out.println("no service started");
            return;
        }
        // Counts 10-second steps until the service stops itself; with flag 0x20 and scan 1 the
        // count is 0, since the service has already stopped after create.
        int waits = 0;
        while (!shadowOf(service).isStoppedBySelf()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waits++;
        }
        System.out.println("service stopped itself after " + waits + " waits of 10s");
        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            System.out.println("no warning");
            return;
        }
        // The started intent is replayed into a built activity so that the dialog it shows can be
        // read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                + " [" + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                + "] [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        String press = System.getProperty("press");
        if (press != null) {
            // press=ignore clicks the positive Ignore button; any other non-null value clicks the
            // negative OK button.
            dialog.getButton("ignore".equals(press) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
                    .performClick();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("pressed " + press + "; activity finished: " + activity.isFinishing());
        }
        PackageManager pm = app.getPackageManager();
        // Any state other than DISABLED, including the untouched DEFAULT, prints as enabled.
        for (Class<?> component : new Class<?>[] {MainActivity.class, IntentReceiver.class}) {
            int state = pm.getComponentEnabledSetting(new ComponentName(app, component));
            System.out.println(component.getSimpleName() + ": "
                    + (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ? "disabled" : "enabled"));
        }
    }

    @Test
    public void dialCode() throws Exception {
        Intent started = dialCode(System.getProperty("flag"));
        if (started == null) {
            System.out.println("no status screen");
            return;
        }
        // Building from the received intent fills the two status lines, for example Root Status: 1
        // and Image Status: 1 for flag 0x05.
        RootStatusActivity activity = Robolectric.buildActivity(RootStatusActivity.class, started).setup().get();
        System.out.println(((TextView) activity.findViewById(R.id.rootStatus)).getText());
        System.out.println(((TextView) activity.findViewById(R.id.imageStatus)).getText());
    }
}
