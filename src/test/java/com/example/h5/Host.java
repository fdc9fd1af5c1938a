/*
 * Test helpers that drive MainActivity through the SDK login. They read the app's sdk_p settings,
 * start SdkServer on the port in sdk.server with the same app id and login key, launch the
 * launcher activity, fill in and submit the login dialog, and report what the web view loaded.
 * Requests finish on pool threads and post their results to the main looper, so every wait goes
 * through await, which idles that looper until a condition holds or ten seconds pass. exitCalled
 * lets a test observe System.exit without the JVM ending.
 */
package com.example.h5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs the app under Robolectric, the Android host here, against the SDK server stand-in. */
public final class Host {
    private Host() {
    }

    /** The app's own sdk_p settings from assets/config_p.json. */
    public static JSONObject sdkConfig() throws Exception {
        // The JSON must contain an sdk_p object, or getJSONObject throws JSONException.
        String json = MainActivity.readAssetsJson(RuntimeEnvironment.getApplication(), "config_p.json");
        return new JSONObject(json).getJSONObject("sdk_p");
    }

    /** Starts the server stand-in at the address that the system property sdk.server names. */
    public static SdkServer startServer(String... accounts) throws Exception {
        JSONObject sdk = sdkConfig();
        // Only the port is taken, so sdk.server must point at this machine for the app to reach
        // the server; a value without a port gives -1.
        int port = URI.create(System.getProperty("sdk.server")).getPort();
        // The server gets the same app id and login key that the app reads from this asset, so
        // both sides use one set of values.
        return new SdkServer(port, sdk.getString("APP_ID"), sdk.getString("LOGIN_KEY"), accounts);
    }

    /** Runs the main looper until done holds: each request ends in a post to it. */
    public static void await(BooleanSupplier done) {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once, even with no time left.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the posts already queued on the main looper, such as TaskRunner's onResult
            // callbacks; the short sleep gives pool threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static boolean logged(String tag, String text) {
        // Matches any message under the tag that contains the text, so LOGIN_FAILURE also matches
        // longer messages that include it.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    /** Starts the launcher activity as the host does, and waits for the SDK's login dialog. */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the manifest's launcher intent, so the test starts whatever
        // activity is marked as launcher; the cast below fails if it is not MainActivity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity from create through resume and makes it visible before the
        // wait starts.
        MainActivity activity = (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
        // Waits for a dialog that is showing, not merely one that has been created.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return activity;
    }

    /** Types into the login dialog and waits for the game page or the refusal. */
    public static void login(MainActivity activity, String user, String password) {
        // Takes the latest dialog to be SDKAPI's login box and finds its fields by the text1 and
        // text2 ids.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(android.R.id.text1)).setText(user);
        ((EditText) dialog.findViewById(android.R.id.text2)).setText(password);
        // performClick runs the button's handler, which starts the login request on the pool.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either outcome ends the wait: a loaded URL on success, or a LOGIN_FAILURE line under the
        // lefu tag.
        await(() -> loadedUrl(activity) != null || logged("lefu", "LOGIN_FAILURE"));
    }

    public static String loadedUrl(MainActivity activity) {
        // Reads the last URL through the shadow of the platform WebView that getView returns; it
        // is null if nothing has been loaded.
        return shadowOf((android.webkit.WebView) activity.mWebView.getView()).getLastLoadedUrl();
    }

    /** Runs the action with System.exit blocked, and tells whether it was called. */
    public static boolean exitCalled(Runnable action) {
        boolean[] exited = {false};
        // Allows every permission except exit; checkExit records the call and throws, so the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // A RuntimeException is swallowed only once exit has been requested; any other
            // exception propagates.
            if (!exited[0]) {
                throw e;
            }
        } finally {
            // Always removes the manager afterwards, so later code can exit normally.
            System.setSecurityManager(null);
        }
        return exited[0];
    }
}
