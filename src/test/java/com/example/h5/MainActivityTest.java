/*
 * Robolectric tests of MainActivity against a new SdkServer per test that knows a single account,
 * alice with pw1. They cover the signed-in page URL and settings, failed and cancelled logins, pay
 * and role strings passed through the tyy_web_game bridge, the back-key exit dialog, logout on an
 * expired token, and the login cookie. Asynchronous work is driven either by idling the main
 * looper once or by Host.await.
 */
package com.example.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.tellerel.sdk2.AppConfig;
import com.tellerel.sdk2.SmallListTask;
import com.tellerel.sdk2.TaskRunner;
import com.tellerel.sdk2.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import billing.BillingService;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Pipe string in doPay's field order: role Hero, server id s1, server name, role id r9, VIP 3,
     * guild, level 42, account alice, pass-through order-7, amount 6.00, product Gems.
     */
    private static final String PAY = "Hero|s1|Server One|r9|3|Guild|42|alice|order-7|6.00|Gems";
    private SdkServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test means roles recorded in one test never appear in another.
        server = Host.startServer("alice:pw1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Launches and signs in as alice, returning only once the game page URL has loaded.
     */
    private static MainActivity signedIn() throws Exception {
        MainActivity activity = Host.launch();
        Host.login(activity, "alice", "pw1");
        return activity;
    }

    private static TYJS bridge(MainActivity activity) {
        // Fetches the object registered under tyy_web_game, so the test calls the same bridge a
        // page would.
        return (TYJS) shadowOf((android.webkit.WebView) activity.mWebView.getView()).getJavascriptInterface("tyy_web_game");
    }

    private static void idle() {
        // Runs only what is already queued on the main looper; it does not wait for pool threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSignsInAndLoadsTheGamePage() throws Exception {
        MainActivity activity = signedIn();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The URL embeds the token the login stored, with empty real_name, id_card and pi values
        // for this account.
        assertEquals("https://release.gamehub.example/h5game/1001.html?token=" + AppConfig.token
                + "&author=10001&real_name=&id_card=&pi=", Host.loadedUrl(activity));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, activity.mWebView.getSettings().getMixedContentMode());
    }

    @Test
    public void wrongPasswordOrCancelLoadsNoGame() throws Exception {
        MainActivity activity = Host.launch();
        // A wrong password must log LOGIN_FAILURE and leave the web view with no URL.
        Host.login(activity, "alice", "wrong");
        assertTrue(Host.logged("lefu", "LOGIN_FAILURE"));
        assertNull(Host.loadedUrl(activity));

        // A second launch shows a fresh login dialog; its cancel button must give LOGIN_CANCEL
        // without any request.
        Host.launch();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Host.logged("lefu", "LOGIN_CANCEL"));
    }

    @Test
    public void payFromThePageReachesBilling() throws Exception {
        MainActivity activity = signedIn();
        bridge(activity).doPay(PAY);
        idle();
        // lastOrder holds the order JSON even though this first purchase was not paid.
        String order = BillingService.lastOrder();
        // These keys come from PayParams field names and show how the pipe fields map: Hero
        // becomes roleName, s1 becomes serverID, 6.00 becomes money.
        assertTrue(order, order.contains("\"roleName\":\"Hero\"") && order.contains("\"serverID\":\"s1\"")
                && order.contains("\"money\":\"6.00\""));
        assertTrue(Host.logged("lefu", "pay fail"));

        // Paid mode is reset in finally, so other tests keep the unpaid default.
        BillingService.setPaidForTest(true);
        try {
            bridge(activity).doPay(PAY);
            idle();
        } finally {
            BillingService.setPaidForTest(false);
        }
        assertTrue(Host.logged("lefu", "pay suc"));
    }

    @Test
    public void roleFromThePageReachesTheServer() throws Exception {
        // Upload string in uploadInfo's order: flag 1, level 42, account alice, role Hero, server
        // s1, server name, role r9, guild, guild id g1.
        bridge(signedIn()).uploadInfo("1|42|alice|Hero|s1|Server One|r9|Guild|g1");
        // The upload runs on a pool thread, so the test waits until the server has recorded it.
        Host.await(() -> server.role("alice") != null);
        String role = server.role("alice");
        assertTrue(role, role.contains("\"roleId\":\"r9\"") && role.contains("\"roleName\":\"Hero\"")
                && role.contains("\"roleLevel\":\"42\"") && role.contains("\"serverName\":\"Server One\""));
    }

    @Test
    public void backKeyAsksBeforeLeaving() throws Exception {
        MainActivity activity = Host.launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // true means the key is consumed, so the activity asks first instead of finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(dialog).getTitle());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must reach System.exit, which exitCalled intercepts; the activity
        // must also be finishing and have started the home screen.
        assertTrue(Host.exitCalled(() -> {
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }));
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void expiredTokenLogsOut() throws Exception {
        MainActivity activity = signedIn();
        // With the token replaced, the next signed request should end in the logout path.
        AppConfig.token = "expired";
        assertTrue(Host.exitCalled(() -> {
            // SmallListTask serves only as a request that carries the token; its own result is
            // ignored, and the test waits for the logout event instead.
            TaskRunner.run(new SmallListTask(new RequestListener() {
                @Override
                public void onSuccess(Object data) {
                }

                @Override
                public void error(String message) {
                }
            }), 0, null);
            // The wait runs inside exitCalled because the exit happens in a main-looper callback
            // that await runs.
            Host.await(() -> Host.logged("lefu", "LOGOUT_SUCCESS"));
        }));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginCookieIsSetAndViewHides() throws Exception {
        MainActivity activity = signedIn();
        // The cookie is looked up by the leading-dot domain and must hold exactly the stored
        // token.
        assertEquals("tianyuyou_logininfo=" + AppConfig.token, CookieManager.getInstance().getCookie(".gamehub.example"));
        activity.setViewGone();
        // The expected state is INVISIBLE, so the view keeps its layout space.
        assertEquals(View.INVISIBLE, activity.mWebView.getVisibility());
    }
}
