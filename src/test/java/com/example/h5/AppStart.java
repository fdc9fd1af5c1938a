/*
 * Written as a test so that it runs under Robolectric's runner. It needs the login, accounts and
 * sdk.server system properties, and it stops the server even when launch or login throws.
 */
package com.example.h5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The app's start here: the SDK server stand-in with the accounts given (-Daccounts=user:pw,...),
 * then the launcher activity under Robolectric; types -Dlogin=user:pw into the login dialog and
 * prints what the app logs and the URL that the web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Routes Log output, including the SDK's tagged lines, to standard output.
        ShadowLog.stream = System.out;
        // Limit 2 keeps any further colons in the password, so user:a:b gives the password a:b; a
        // value with no colon makes login[1] throw.
        String[] login = System.getProperty("login").split(":", 2);
        SdkServer server = Host.startServer(System.getProperty("accounts").split(","));
        try {
            MainActivity activity = Host.launch();
            Host.login(activity, login[0], login[1]);
            System.out.println("web view URL: " + Host.loadedUrl(activity));
        } finally {
            server.stop();
        }
    }
}
