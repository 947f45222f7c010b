/*
 * Walks the queue between a customer and the seeded supplier. The customer side goes through the
 * app's search, supplier details, location and waiting dialog. The supplier's side of the exchange
 * is performed through direct HTTP calls to the backend (`queueCustomer`,
 * `supplierTakesFirstInQueue`, `ping`). After the supplier takes the entry, the tests advance the
 * main looper so the app's next queue poll runs, then check which conference screen starts and
 * with what meeting code. The supplier-side test also checks the camera preview across pause and
 * resume, and that a running queue entry is reported ended, either on resume or by the splash
 * screen's service.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.services.UpdateCallStatusService;
import com.talladex.mshop.ui.actvities.CustSupplierDetailsActivity;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.SplashScreen;
import com.talladex.mshop.ui.actvities.StartConferenceActivity;
import com.talladex.mshop.ui.fragments.SupplierMainFragment;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.PreferenceHelper;

import org.dialtm.sdk.DialtmConferenceOptions;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A customer calls a supplier through the queue, the supplier serves it, the call's end is reported. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    /** The seeded supplier's id (the first id the stand-in server gives). */
    private static final String SUPPLIER_ID = "1";

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
    }

    @Test
    public void customerSearchListsSuppliersFromThreeLettersAndCallFromListJoinsWhenTaken() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("customer", "customer@123"));
        RecyclerView list = search(main, "bal");
        // A three-letter query lists one row whose texts are shop name, owner, phone and the Call
        // button label.
        assertEquals(List.of("Sri Balaji Textiles", "Balaji", "9845012345", "Call"), AppDriver.texts(list));
        ((TextView) main.findViewById(R.id.searchEt2)).setText("ba");
        // With only two letters the list is hidden and the not-available message shows instead.
        AppDriver.await(() -> list.getVisibility() == View.GONE);
        assertTrue(AppDriver.texts(main.findViewById(R.id.suppliers_ll_not_available)).contains("Supplier are not available."));

        search(main, "bal").getChildAt(0).findViewById(R.id.callSupplierBtn).performClick();
        callUntilTaken(main);
    }

    @Test
    public void supplierRowOpensDetailsWhoseCallJoinsWhenTaken() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("customer", "customer@123"));
        search(main, "9845").getChildAt(0).performClick();
        CustSupplierDetailsActivity details = AppDriver.next(main);
        // A call tapped before the details arrive, with location not allowed: it asks for location, then finds no supplier yet.
        shadowOf(details.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location permission is denied, so the call first requests it. Then
        // `getNextStartedActivity` consumes the permission screen Robolectric recorded.
        details.findViewById(R.id.onSupplierCallClick).performClick();
        assertTrue(List.of(shadowOf(details).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        shadowOf(details).getNextStartedActivity(); // the permission screen
        AppDriver.grantAllPermissions();
        // The result arrays are empty, yet the test expects the screen to go on and locate, so the
        // screen judges by the permission now granted.
        details.onRequestPermissionsResult(shadowOf(details).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        locate(details);
        // The call was tapped before the supplier details had loaded, so no supplier is found yet.
        AppDriver.await(() -> "Supplier details not found".equals(ShadowToast.getTextOfLatestToast()));
        TextView mail = details.findViewById(R.id.text14);
        AppDriver.await(() -> mail.getText().toString().equals("balaji.textiles@example.com"));
        assertEquals("Sri Balaji Textiles", ((TextView) details.findViewById(R.id.text10)).getText().toString());
        assertEquals("080-22334455", ((TextView) details.findViewById(R.id.text16)).getText().toString());

        details.findViewById(R.id.onSupplierCallClick).performClick();
        callUntilTaken(details);
    }

    @Test
    public void leavingTheDetailsWhileQueuedJoinsNothing() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("customer", "customer@123"));
        search(main, "9845").getChildAt(0).performClick();
        // The details screen is built through a controller so the test can later pause, stop and
        // destroy it while the customer waits in the queue.
        ActivityController<CustSupplierDetailsActivity> controller = Robolectric.buildActivity(
                CustSupplierDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.await(() -> AppDriver.texts(controller.get().findViewById(R.id.text14)).contains("balaji.textiles@example.com"));
        controller.get().findViewById(R.id.onSupplierCallClick).performClick();
        locate(controller.get());
        AppDriver.await(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your in queue 1 , Please wait..."));
        controller.pause().stop().destroy();
        supplierTakesFirstInQueue();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the next poll was due
        long end = SystemClock.uptimeMillis() + 4000; // its reply and the join it would bring
        AppDriver.await(() -> SystemClock.uptimeMillis() >= end);
        // The destroyed screen must not start a conference even though its entry was taken.
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void supplierPollsQueueTakesCustomerIntoConferenceAndReportsCallEnd() throws Exception {
        Intent mainIntent = AppDriver.signIn("supplier", "supplier@123");
        // A controller is used here, not AppDriver.show, so the test can pause and resume the main
        // screen later.
        ActivityController<MShopMainActivity> controller = Robolectric.buildActivity(MShopMainActivity.class, mainIntent).setup();
        MShopMainActivity main = controller.get();
        TextView empty = main.findViewById(R.id.no_orders_tv);
        AppDriver.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("Customers are not available.", empty.getText().toString());
        SurfaceView preview = main.findViewById(R.id.surfaceView);
        assertEquals(View.VISIBLE, preview.getVisibility());
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera must be registered before the surface is reported ready, so the preview
        // has a camera to open.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        // The preview's surface is ready, as Android reports it on a device.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Camera camera = camera(main);
        assertTrue(shadowOf(camera).isPreviewing());

        String queueId = queueCustomer("9123456780");
        RecyclerView list = main.findViewById(R.id.shimmerRecyclerSuppliers);
        // Fifteen seconds of looper time let the supplier's queue poll run and list the new entry.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        AppDriver.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("Asha Rao", AppDriver.texts(list).get(0));

        list.getChildAt(0).findViewById(R.id.connectCustomerBtn).performClick();
        Intent[] conference = {null};
        AppDriver.await(() -> (conference[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(DialTMMeetConfigActivity.class.getName(), conference[0].getComponent().getClassName());
        DialtmConferenceOptions options = conference[0].getParcelableExtra("DialtmConferenceOptions");
        // The conference room must equal the meeting code the backend reports for the entry, and
        // the token is 32 characters long.
        assertEquals(ping(queueId).getString("meetingCode"), options.getRoom());
        assertEquals(32, options.getToken().length());
        // The running queue id and customer address are saved, so the call's end can be reported
        // later.
        assertEquals(queueId, PreferenceHelper.getInstance().getRunningQueueId());
        assertEquals("12 MG Road, Bengaluru", PreferenceHelper.getInstance().getRunningCustomerAddress());

        // Pausing releases the camera, and resuming opens a new one, so the camera is read again
        // through reflection.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        assertTrue(shadowOf(camera(main)).isPreviewing());
        // Resuming after the conference reports the call's end: the saved id is cleared to "" and
        // the backend marks the entry ended.
        AppDriver.await(() -> "".equals(PreferenceHelper.getInstance().getRunningQueueId()));
        assertEquals("Queue entry has ended", ping(queueId).getString("message"));
    }

    @Test
    public void splashReportsEndOfRunningQueueCallThroughService() throws Exception {
        String queueId = queueCustomer("9123456780");
        // A saved running queue id is what makes the splash screen start the status service.
        PreferenceHelper.getInstance().setRunningQueueId(queueId);
        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateCallStatusService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateCallStatusService.class, service).create().startCommand(0, 1);
        AppDriver.await(() -> "".equals(PreferenceHelper.getInstance().getRunningQueueId()));
        assertEquals("Queue entry has ended", ping(queueId).getString("message"));
    }

    /** The camera that the supplier's screen holds for its preview. */
    private static Camera camera(MShopMainActivity main) throws ReflectiveOperationException {
        // Reads the private `camera` field of the supplier fragment, reached as the primary
        // navigation fragment of the nav host. Renaming that field breaks this lookup.
        Field field = SupplierMainFragment.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment());
    }

    /** Types into the supplier search and waits for the one matching row. */
    private static RecyclerView search(MShopMainActivity main, String text) {
        ((TextView) main.findViewById(R.id.searchEt2)).setText(text);
        RecyclerView list = main.findViewById(R.id.shimmerRecyclerSuppliers);
        // The wait needs exactly one visible row, so every query passed here must match a single
        // supplier.
        AppDriver.await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        return list;
    }

    /** The device finds its place, the customer waits first in the queue, the supplier takes the entry: the conference opens. */
    private static void callUntilTaken(Activity screen) throws Exception {
        // The location fix lets the queued call go ahead, and the waiting dialog must show
        // position 1.
        locate(screen);
        AppDriver.await(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your in queue 1 , Please wait..."));

        String meetingCode = supplierTakesFirstInQueue();
        // After the supplier takes the entry, the customer's next poll, due within these 15
        // seconds, brings the meeting code.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Intent[] conference = {null};
        AppDriver.await(() -> (conference[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(StartConferenceActivity.class.getName(), conference[0].getComponent().getClassName());
        // The customer joins the supplier's meeting instead of starting one, using the code
        // returned by `updatequeuedata`.
        assertTrue(conference[0].getBooleanExtra("joinMeeting", false));
        assertEquals(meetingCode, conference[0].getStringExtra("meetingCode"));
    }

    /** The device finds its place. */
    private static void locate(Activity screen) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        // The fix is stamped with the current time and placed near the coordinates that
        // `queueCustomer` sends.
        fix.setTime(System.currentTimeMillis());
        shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** A customer joins the seeded supplier's queue, as the customer's app does (7); returns the entry's id. */
    private static String queueCustomer(String phone) throws Exception {
        // A form POST with no Authorization header; the reply's "queueid" names the new entry.
        return call("insertcustomerintoqueue", "supplier_id=" + SUPPLIER_ID + "&customer_phone=" + phone
                + "&latlng=12.97,77.59", null).getString("queueid");
    }

    /** The seeded supplier takes the first waiting customer, as the supplier's app does (10, 11); returns the meeting code. */
    private static String supplierTakesFirstInQueue() throws Exception {
        // The password grant is authorized with the encoded client id and secret. The returned
        // access token becomes the Bearer header for both queue calls.
        String auth = "Bearer " + call("oauth/token", "grant_type=password&username=supplier&password=supplier@123",
                CommonUtils.encodeClientIDAndSecret()).getString("access_token");
        // Takes the id of the first entry in the supplier's queue list, so the entry being tested
        // must be at the front.
        String entry = call("getsupplierqueuedata?sup_id=" + SUPPLIER_ID, null, auth).getJSONArray("list")
                .getJSONObject(0).getString("id");
        return call("updatequeuedata", "queue_id=" + entry, auth).getString("meetingCode");
    }

    /** The customer's ping of a queue entry (8). */
    private static JSONObject ping(String queueId) throws Exception {
        return call("updatequeuetime", "queueid=" + queueId, null);
    }

    /** A backend call: a form POST when a form is given, else a GET. */
    private static JSONObject call(String path, String form, String auth) throws Exception {
        // Nothing sets the method; writing a body turns the request into a POST, so a null form
        // means GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(Const.Urls.BASE_URL + path).openConnection();
        if (auth != null) connection.setRequestProperty("Authorization", auth);
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Error replies are read from the error stream, so JSON bodies of failed calls still parse
        // instead of throwing.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
