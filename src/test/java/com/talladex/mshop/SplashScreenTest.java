/*
 * Drives SplashScreen under Robolectric and checks where it goes. With no active network it shows
 * the no-internet alert and starts nothing. Otherwise it starts the login screen after a delay,
 * and a view link that opened the app is carried through login to StartConferenceActivity. Each
 * test starts from AppDriver.freshApp and moves time forward by idling the main looper rather than
 * by real waits.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.actvities.SplashScreen;
import com.talladex.mshop.ui.actvities.StartConferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash screen routes to login, passing on a link that opened the app, or shows the no-network alert. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
    }

    @Test
    public void withoutNetworkShowsAlertAndDoesNotRoute() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared before the activity is built because the alert is read right
        // after setup with no looper idling, so the check has already run during creation.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No internet connection!",
                ((TextView) alert.findViewById(android.R.id.text1)).getText().toString());
        // Four seconds is past the point at which afterSplashOpensLogin sees login open, so a null
        // here means routing was skipped, not just pending.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void afterSplashOpensLogin() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Nothing has started after two seconds, yet login has by four: this pins the splash delay
        // between the two.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LoginActivity login = AppDriver.next(splash);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void backDuringSplashOpensNothing() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        controller.get().onBackPressed();
        // The activity is torn down before the delay runs out, and the idle afterwards checks that
        // no start fires later.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void linkOpenedWhileSignedOutReachesStartConference() throws Exception {
        String link = "https://storefront.example/9741223344";
        SplashScreen splash = AppDriver.show(new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LoginActivity login = AppDriver.next(splash);
        // Login, reached while signed out, must forward the same link as the data of its
        // StartConferenceActivity intent.
        Intent start = shadowOf(login).getNextStartedActivity();
        assertEquals(StartConferenceActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(link, start.getDataString());
    }
}
