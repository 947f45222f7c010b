/*
 * Covers data pushes and the push-token flow for a signed-in supplier. `push` builds an intent
 * like the one the push service delivers and runs the app's messaging service on it. `shown` and
 * `title` read what that service posted to the NotificationManager. `runRegistration` takes the
 * registration service the app last started and runs it, so the tests can check that the token is
 * stored, sent, and marked unsent when the backend is down. The server is started before each test
 * and stopped after it.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.talladex.mshop.services.FCMRegistrationIntentService;
import com.talladex.mshop.services.FirebaseInstanceIDService;
import com.talladex.mshop.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.List;

import mshop.server.MShopServer;

/** Push messages and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
    }

    @After
    public void tearDown() {
        MShopServer.stop();
    }

    /** Delivers a data push as the push service starts the app's messaging service. */
    private void push(String type, String message) throws Exception {
        // The JSON is built by hand and URL-encoded, then placed under the "message" extra, the
        // form the app's messaging service reads.
        String data = URLEncoder.encode("{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}", "UTF-8");
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("message", data);
        // The app's own service has the same simple name as Firebase's FirebaseMessagingService,
        // which is why it is fully qualified here.
        Robolectric.buildService(com.talladex.mshop.services.FirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /** Runs the registration service that the app started, as Android would deliver its intent. */
    private void runRegistration() {
        // Takes the intent from the list of started services and asserts it targets the
        // registration service before running that service.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(FCMRegistrationIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void pushShowsNotificationByTypeAndCustomerPushRefreshesQueue() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        RecyclerView queue = main.findViewById(R.id.shimmerRecyclerSuppliers);
        // The empty-queue text must be visible first, so the later single row is known to come
        // from the refresh.
        AppDriver.await(() -> main.findViewById(R.id.no_orders_tv).isShown());
        // The Robolectric clock only moves when the test advances it. Staying under 15000 ms shows
        // the list refreshed on the push, sooner than the 15-second idle QueueTest uses for the
        // supplier's poll.
        long listed = SystemClock.uptimeMillis();
        AppDriver.post("insertcustomerintoqueue", "{\"supplier_id\":\"" + PreferenceHelper.getInstance().getSupId()
                + "\",\"customer_phone\":\"9000000001\"}");

        push("customer", "A customer is waiting");
        assertEquals("Customer", title(shown().get(0)));
        assertEquals("A customer is waiting", shown().get(0).extras.getString(Notification.EXTRA_TEXT));
        AppDriver.await(() -> queue.isShown() && queue.getAdapter().getItemCount() == 1);
        assertTrue(SystemClock.uptimeMillis() - listed < 15000);

        // Each type gets its own title: "order_payment" gives Payment, "order" gives Order
        // Details, and any other type, here "offer", gives the app name.
        push("order_payment", "Paid");
        push("order", "Order made");
        push("offer", "Hello");
        assertEquals("Payment", title(shown().get(1)));
        assertEquals("Order Details", title(shown().get(2)));
        assertEquals("MShop", title(shown().get(3)));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the logout work queued on the main looper before the next push arrives.
        ShadowLooper.idleMainLooper();
        push("order", "Order made");
        // The count stays at four, so pushes after logout post no notification.
        assertEquals(4, shown().size());
    }

    @Test
    public void tokenIsStoredAndSentAfterSignInAndAgainOnNewToken() throws Exception {
        AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        runRegistration();
        AppDriver.await(() -> PreferenceHelper.getInstance().tokenIsSent());
        // Reads the token that the Firebase instance-id API reports, which must equal the one the
        // registration service stored.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, PreferenceHelper.getInstance().getFcmKey());

        // The push service hands the device's token to the service the manifest names for it.
        shadowOf(app).clearStartedServices();
        // Clearing the started services first makes the next `runRegistration` see only the
        // service this new-token event starts.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)).create().startCommand(0, 1);
        // With the server stopped, sending the token fails, and the sent flag must go back to
        // false.
        MShopServer.stop();
        runRegistration();
        AppDriver.await(() -> !PreferenceHelper.getInstance().tokenIsSent());
    }
}
