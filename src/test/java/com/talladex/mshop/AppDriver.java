package com.talladex.mshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.utils.PreferenceHelper;
import com.talladex.mshop.utils.Const;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import mshop.server.MShopServer;

/** Drives the app as Android would under Robolectric: starts screens, runs the main looper, reads texts. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Fresh stand-in backend state on the port that Const.Urls names. */
    public static void startServer() throws Exception {
        MShopServer.start(9191);
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: drops the singletons that hold the
     * last test's context and stored session, and the running-conference flag, as a fresh start of the app would.
     * Material's snackbar queue is one of them: a snackbar still showing when a test ends would hold back the next.
     */
    public static void freshApp() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{PreferenceHelper.class, UserLocationManager.class,
                Class.forName("com.google.android.material.snackbar.SnackbarManager")}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        DialTMMeetConfigActivity.isRunningVideoConfig = false;
    }

    /**
     * Runs the main looper until the condition holds, at most 15 s: replies arrive on Volley's threads, and the
     * looper's clock moves on 50 ms a turn so that delayed posts run too.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the screen that the activity starts next and creates it. */
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return show(started[0]);
    }

    /** Creates the screen that the intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) throws ClassNotFoundException {
        deliverRepliesAfterFirstFrame();
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The looper's clock stands still while a screen is created, so a reply from the backend on this machine would
     * come before the screen's first frame. Delivering replies 200 ms of looper time late, as over a phone network, keeps a device's order.
     */
    private static void deliverRepliesAfterFirstFrame() {
        try {
            Field field = AppController.class.getDeclaredField("mRequestQueue");
            field.setAccessible(true);
            if (field.get(AppController.getInstance()) == null) {
                Handler main = new Handler(Looper.getMainLooper());
                RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 4,
                        new ExecutorDelivery(reply -> main.postDelayed(reply, 200)));
                queue.start();
                field.set(AppController.getInstance(), queue);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts JSON to a call of the stand-in backend as another device would, and returns the reply. */
    public static String post(String call, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(Const.Urls.BASE_URL + call).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Signs in on the login screen as a person would; returns the intent of the main screen it starts. */
    public static Intent signIn(String user, String password) throws Exception {
        grantAllPermissions();
        LoginActivity login = show(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((TextView) login.findViewById(R.id.editTextPhone)).setText(user);
        ((TextView) login.findViewById(R.id.editTextPassword)).setText(password);
        login.findViewById(R.id.onSignClick).performClick();
        Intent[] main = new Intent[1];
        await(() -> (main[0] = shadowOf(login).getNextStartedActivity()) != null);
        return main[0];
    }

    /** Taps the drawer item and returns the fragment the nav host then shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(MShopMainActivity main, int item) {
        FragmentManager host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getChildFragmentManager();
        Fragment before = host.getPrimaryNavigationFragment();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        await(() -> host.getPrimaryNavigationFragment() != before && host.getPrimaryNavigationFragment().getView() != null);
        return (T) host.getPrimaryNavigationFragment();
    }

    /** Places an order through the presenter, as the in-call order form does. */
    public static void order(JSONObject order) {
        boolean[] done = {false};
        new BasicPresenter(RuntimeEnvironment.getApplication(), (code, ok, body) -> done[0] = ok).callInsertOrderDetails(order);
        await(() -> done[0]);
    }

    public static void grantAllPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_AUDIO,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The texts of the shown views under the root, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }
}
