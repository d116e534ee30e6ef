package com.elmevio.websoftexnidhidemo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import webservice.WebService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the service replacement reloaded from its seed before each test, a bounded
 * wait for the screens' AsyncTasks, the login through the launcher, the SMS outbox, the printed
 * lines and a bonded printer.
 */
public abstract class Harness {
    public static final String USER = "agent1";
    public static final String PASSWORD = "agent123";

    @Before
    public void startService() {
        WebService.start();
        WebService.reset();
        ShadowLog.clear();
    }

    /** Idles the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started by " + from.getClass().getSimpleName(), intent != null);
        assertTrue("expected " + type.getSimpleName() + " but got " + intent.getComponent(),
                intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String dialogMessage() {
        AlertDialog d = dialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Logs the seed agent in through the launcher and returns the Home screen that it opens. */
    public static Home login() {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_username, USER);
        type(login, R.id.login_password, PASSWORD);
        login.login(null);
        waitFor("login", login::isFinishing);
        return next(login, Home.class);
    }

    /** The newest OTP that the service sent to this mobile, from its SMS outbox. */
    public static String otpFor(String mobile) throws Exception {
        File outbox = new File(System.getProperty("service.outbox", "target/sms-outbox.txt"));
        List<String> lines = outbox.exists() ? Files.readAllLines(outbox.toPath()) : Collections.<String>emptyList();
        Pattern p = Pattern.compile(" to " + Pattern.quote(mobile) + ": .*OTP is (\\d{6})");
        String otp = null;
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                otp = m.group(1);
            }
        }
        assertTrue("no OTP for " + mobile + " in " + outbox, otp != null);
        return otp;
    }

    /** The lines that a printer stand-in printed (its INFO lines), by its log tag. */
    public static String printed(String tag) {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == android.util.Log.INFO) {
                out.append(item.msg).append('\n');
            }
        }
        return out.toString();
    }

    /** A bonded printer, as the Bluetooth settings would hold it, with the permission granted. */
    public static void bondPrinter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("P20");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
    }
}
