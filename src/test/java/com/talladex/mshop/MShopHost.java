package com.talladex.mshop;

import android.app.Activity;

import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.actvities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app in its host: the launcher SplashScreen under Robolectric, past the 3 s splash, and prints the
 * screen it reaches with its texts. With -Dlogin=user:password (stand-in backend running) it signs in on that
 * screen first and starts the app again, now with the stored session.
 */
@RunWith(RobolectricTestRunner.class)
public class MShopHost {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        String login = System.getProperty("login", "");
        if (screen instanceof LoginActivity && login.contains(":")) {
            AppDriver.signIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            launch();
        }
    }

    private static Activity launch() throws Exception {
        Activity screen = AppDriver.next(Robolectric.buildActivity(SplashScreen.class).setup().get());
        Thread.sleep(1000); // the screen's first replies from the backend
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("Reached " + screen.getClass().getSimpleName());
        AppDriver.texts(screen.getWindow().getDecorView()).forEach(text -> System.out.println("  " + text));
        return screen;
    }
}
