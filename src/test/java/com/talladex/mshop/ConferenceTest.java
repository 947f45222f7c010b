/*
 * Drives the video call under Robolectric against MShopServer, from joining and leaving a room to
 * the supplier's order, its payment link and the customer's payment. Each test starts with setUp,
 * which clears the static singletons, starts the backend and grants permissions; tearDown stops
 * the backend. Tests sign in through AppDriver and reach the call through StartActivity, which
 * forwards its extras to DialTMMeetConfigActivity. They then find the order, link and payment
 * dialogs by fragment tag. The other device is played by posting forms straight to the backend
 * with http, and the app's services are run by building them from the start intents it queued.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.services.CustomerOrderDetailsService;
import com.talladex.mshop.services.CustomersIntentService;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.StartActivity;
import com.talladex.mshop.ui.fragments.CustomDialTmMeetFragment;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.payment.gateway.PaymentGatewayActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mshop.server.MShopServer;

/** The video conference, and the supplier's order and the customer's payment in it. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

    /**
     * Robolectric builds a new application for each test and JUnit a new instance of this class,
     * so the field always holds the current test's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * freshApp runs first so no session, running meeting or pending snackbar from an earlier test
     * reaches this one. The permissions are granted before any screen starts.
     */
    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
        AppDriver.grantAllPermissions();
    }

    @After
    public void tearDown() {
        // Stops the server that setUp started, so the next test's startServer starts its own.
        MShopServer.stop();
    }

    @Test
    public void startActivityJoinsItsRoomComesBackToFrontAndClosesOnBack() throws Exception {
        // Nothing in the app starts it: its callers are other apps.
        assertTrue(app.getPackageManager().getActivityInfo(new ComponentName(app, StartActivity.class), 0).exported);
        // The call is built from the intent that StartActivity queued, not through AppDriver.next,
        // so the test keeps the controller it needs later to pause, resume and hand new intents to
        // the same call.
        StartActivity start = AppDriver.show(new Intent(app, StartActivity.class)
                .putExtra("meetingCode", "shop7").putExtra("token", "t7"));
        // StartActivity only forwards: it finishes during its own setup.
        assertTrue(start.isFinishing());
        ActivityController<DialTMMeetConfigActivity> controller = Robolectric.buildActivity(
                DialTMMeetConfigActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        DialTMMeetConfigActivity call = controller.get();
        // Joining completes later on the looper, so the test waits for both the running flag and
        // the stored meeting id to match the code.
        AppDriver.await(() -> DialTMMeetConfigActivity.isRunningVideoConfig()
                && "shop7".equals(PreferenceHelper.getInstance().getRunningMeetingId()));
        // The token from the intent ends up in the static options.
        assertEquals("t7", DialTMMeetConfigActivity.options.getToken());
        assertEquals(View.GONE, call.findViewById(R.id.dialtmProgressBar).getVisibility());

        // Starting another call while this one runs brings this one back to the front instead.
        VideoConfManager.getVideoConfManager().startConferenceMeet(call, "room99");
        // assertEquals compares the whole flags value, so any flag besides reorder-to-front would
        // fail the test.
        Intent front = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
        // Pause, new intent and resume is how Android hands the intent to the running call. With a
        // condition that is already true, await just idles the looper once, and the meeting id
        // must still be shop7 because room99 was ignored.
        controller.pause().newIntent(front).resume();
        AppDriver.await(() -> true);
        assertEquals("shop7", PreferenceHelper.getInstance().getRunningMeetingId());

        // A code without a token, joined while in the call, moves the call to that room.
        controller.pause();
        // This StartActivity is shown while the call is paused and carries no token. Its forwarded
        // intent goes to the existing call as a new intent.
        StartActivity again = AppDriver.show(new Intent(app, StartActivity.class).putExtra("meetingCode", "shop8"));
        controller.newIntent(shadowOf(again).getNextStartedActivity()).resume();
        AppDriver.await(() -> "shop8".equals(PreferenceHelper.getInstance().getRunningMeetingId()));
        // A null token shows that the options are rebuilt from the new intent rather than kept
        // from the first one.
        assertEquals(null, DialTMMeetConfigActivity.options.getToken());

        // Going back ends the call: the running flag clears, the stored meeting id becomes an
        // empty string and a toast is shown.
        call.onBackPressed();
        AppDriver.await(call::isFinishing);
        assertFalse(DialTMMeetConfigActivity.isRunningVideoConfig());
        assertEquals("", PreferenceHelper.getInstance().getRunningMeetingId());
        assertEquals("Your Call is closed.", ShadowToast.getTextOfLatestToast());
        // Drives the controller to destroy, so the call's lifecycle ends inside this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void supplierOrdersInTheCallSendsThePaymentLinkAndHearsTheResult() throws Exception {
        DialTMMeetConfigActivity call = callAs("supplier", "supplier@123");
        // The customer in the call, as SupplierMainFragment stores it on taking the queue entry; 6 is the
        // seeded customer's id.
        PreferenceHelper.getInstance().setRunningShopCustomerID("6");
        // The customer's name and number are stored as a taken queue entry would leave them; the
        // form later shows this number prefilled.
        PreferenceHelper.getInstance().setRunningCustomerName("Asha Rao");
        PreferenceHelper.getInstance().setRunningCustomerNumber("9123456780");
        // textView3 opens the order form. Idling the looper once lets the dialog fragment commit
        // so that it can be found by its tag.
        call.findViewById(R.id.textView3).performClick();
        AppDriver.await(() -> true);
        // This tag starts with a capital O; the payment link dialog further on uses the same name
        // starting with a lower-case o.
        Dialog sheet = dialogOf(call, "OrderDetailsDialogFragment");
        assertEquals("9123456780", ((TextView) sheet.findViewById(R.id.orderMobile)).getText().toString());
        type(sheet, R.id.editTextOrderDescription, "3 silk sarees");
        // Tapping with no amount only sets an error on the amount field, so nothing is placed yet.
        sheet.findViewById(R.id.onOrderInsertClick).performClick();
        assertEquals("Enter order amount", ((TextView) sheet.findViewById(R.id.editTextOrderAmount)).getError().toString());

        type(sheet, R.id.editTextOrderAmount, "4500");
        Thread.sleep(1000); // the form drops a second tap within a second of the last one
        placeOrder(sheet);
        // The order id is read before confirming, because after the payment result the app clears
        // it to an empty string, as the last assertion checks.
        String orderNumber = PreferenceHelper.getInstance().getRunningOrderId();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AppDriver.await(() -> call.getSupportFragmentManager().findFragmentByTag("orderDetailsDialogFragment") != null);
        Dialog link = dialogOf(call, "orderDetailsDialogFragment");
        String url = ((TextView) link.findViewById(R.id.linkTv)).getText().toString();
        // The app builds the payment link as the backend's base plus api/pay/ and the order
        // number.
        assertEquals("http://localhost:9191/api/pay/" + orderNumber, url);
        // Exactly one command goes into the call's view: the link, then an ampersand, then the
        // order number.
        assertEquals(List.of(url + "&" + orderNumber), ((CustomDialTmMeetFragment) call.getSupportFragmentManager()
                .findFragmentById(R.id.DialtmFragment)).getDialtmView().getSentCommands());
        link.findViewById(R.id.copyButton).performClick();
        assertEquals(url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        link.findViewById(R.id.openLink).performClick();
        // Opening the link starts an activity whose data is the link itself.
        assertEquals(url, shadowOf(call).getNextStartedActivity().getDataString());
        link.findViewById(R.id.shareLinkTv).performClick();
        // Sharing starts a chooser; the intent carrying the text sits in its EXTRA_INTENT.
        Intent share = shadowOf(call).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Visit " + url + " for information of order details.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Started twice, as a second payment link in the call starts it again: one poll goes on, not two.
        Robolectric.buildService(CustomersIntentService.class, startedService(CustomersIntentService.class))
                .create().startCommand(0, 1).startCommand(0, 2);
        // The link dialog is still showing, because the payment is still pending.
        settle(); // the first replies: still pending
        assertTrue(link.isShowing());
        // Because the path starts with http, the form goes to the payment link itself, sent
        // without an Authorization header.
        http(url, null, "txStatus=FAILED"); // the customer ends the payment on the link's page, unpaid
        // Moves the looper clock 12 seconds, so that the poll's delayed next request falls due.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        AppDriver.await(() -> !link.isShowing());
        settle(); // a second poll's reply would come by now
        assertEquals(List.of("Payment order: " + orderNumber, "Transaction is failed", "Ok"),
                AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The service was started twice, yet there is one notification, which shows that a single
        // poll reported the result.
        assertEquals(1, notes.size());
        Notification note = notes.get(0);
        assertEquals("Transaction", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Transaction is failed " + orderNumber, note.extras.getString(Notification.EXTRA_TEXT));
        // Once the result has arrived, the app has cleared the running order id.
        assertEquals("", PreferenceHelper.getInstance().getRunningOrderId());
    }

    @Test
    public void orderFormShownWhileTheDeviceTurnsStillPlacesTheOrder() throws Exception {
        // Only the stored session matters here; the returned main screen intent is never shown.
        AppDriver.signIn("supplier", "supplier@123");
        StartActivity start = AppDriver.show(new Intent(app, StartActivity.class).putExtra("meetingCode", "room5"));
        ActivityController<DialTMMeetConfigActivity> controller = Robolectric.buildActivity(
                DialTMMeetConfigActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        // Only the customer id is stored this time, so the test types the name and number into the
        // form itself.
        PreferenceHelper.getInstance().setRunningShopCustomerID("6");
        controller.get().findViewById(R.id.textView3).performClick();
        AppDriver.await(() -> true);
        // recreate rebuilds the activity as a device rotation would. The fragment manager restores
        // the order dialog fragment under the same tag, so it is looked up on the new activity.
        Dialog sheet = dialogOf(controller.recreate().get(), "OrderDetailsDialogFragment");
        type(sheet, R.id.orderCustName, "Asha Rao");
        type(sheet, R.id.orderMobile, "9123456780");
        type(sheet, R.id.editTextOrderDescription, "3 silk sarees");
        type(sheet, R.id.editTextOrderAmount, "4500");
        placeOrder(sheet);
        // The confirmation dialog offering Make Payment shows that the order still went through
        // the restored form.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Make Payment"));
    }

    @Test
    public void customerPaysTheOrderShownInTheCall() throws Exception {
        // The supplier's device makes the order and its payment through the backend before the
        // customer joins, so the customer's order poll has something to show.
        String order = supplierMakesPaymentLink();
        DialTMMeetConfigActivity call = callAs("customer", "customer@123");
        // The customer does not get the order button that the supplier taps.
        assertEquals(View.GONE, call.findViewById(R.id.textView3).getVisibility());
        Dialog pay = orderToPay(call);
        // The amount sent as 750 is shown as 750.0.
        assertEquals(List.of("Payment order", "Order number: " + order, "Amount: ₹ 750.0", "2 kurtas", "Pay now"),
                AppDriver.texts(pay.getWindow().getDecorView()));
        while (shadowOf(call).getNextStartedActivityForResult() != null) ; // drop the screens started before
        pay.findViewById(R.id.payButton).performClick();
        // Peeking leaves the started intent in place for the get on the next line.
        AppDriver.await(() -> shadowOf(call).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(call).getNextStartedActivityForResult();
        assertEquals(9919, started.requestCode);
        // The test does not act on the gateway screen, so whatever result it sets on its own is
        // fed back to the call; here that yields the unpaid message.
        PaymentGatewayActivity gateway = Robolectric.buildActivity(PaymentGatewayActivity.class, started.intent).setup().get();
        shadowOf(call).receiveResult(started.intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
        // Waits for a new dialog other than the payment dialog, and only once it is showing.
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != pay && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("Payment order: " + order, "Payment was not completed, order " + order + " is unpaid", "Ok"),
                AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void anOrderPaidMeanwhileIsNotPaidAgain() throws Exception {
        String order = supplierMakesPaymentLink();
        DialTMMeetConfigActivity call = callAs("customer", "customer@123");
        Dialog pay = orderToPay(call);
        // The order is marked paid after the payment dialog is shown but before the customer taps
        // to pay.
        markPaid(order);
        while (shadowOf(call).getNextStartedActivityForResult() != null) ; // drop the screens started before
        pay.findViewById(R.id.payButton).performClick();
        // The pay button is disabled while the request is out and enabled again when it fails. A
        // toast is shown, and no gateway is started for result.
        assertFalse(pay.findViewById(R.id.payButton).isEnabled());
        AppDriver.await(() -> pay.findViewById(R.id.payButton).isEnabled());
        assertEquals("Failed to get payment details, Please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(call).getNextStartedActivityForResult());
    }

    /** Runs the looper for a second, so that the replies already asked for come in. */
    private static void settle() {
        // Uses the wall clock, because the replies come in on Volley's threads in real time;
        // meanwhile await keeps idling the looper.
        long until = System.currentTimeMillis() + 1000;
        AppDriver.await(() -> System.currentTimeMillis() > until);
    }

    /** Marks the order paid in the stand-in backend's state, from the test alone: no stand-in ever pays. */
    @SuppressWarnings("unchecked")
    private static void markPaid(String orderNumber) throws ReflectiveOperationException {
        // Reaches the server's private static orders list by reflection.
        Field orders = MShopServer.class.getDeclaredField("orders");
        orders.setAccessible(true);
        synchronized (MShopServer.class) {
            for (JsonObject o : (List<JsonObject>) orders.get(null)) {
                // Every order with that number gets SUCCESS; if no order has that number, nothing
                // changes and no error is raised.
                if (o.get("order_number").getAsString().equals(orderNumber)) o.addProperty("tx_status", "SUCCESS");
            }
        }
    }

    /** Runs the order poll that the call started, as Android would, until it shows the order to pay. */
    private Dialog orderToPay(DialTMMeetConfigActivity call) {
        // Robolectric does not run a started service by itself, so the service is built from the
        // intent the app queued and given one start command.
        Robolectric.buildService(CustomerOrderDetailsService.class, startedService(CustomerOrderDetailsService.class))
                .create().startCommand(0, 1);
        AppDriver.await(() -> call.getSupportFragmentManager().findFragmentByTag("paymentModesFromCustomerFragment") != null);
        return dialogOf(call, "paymentModesFromCustomerFragment");
    }

    /** The supplier's side of the call, on the supplier's device: an order for the seeded customer and its payment link. */
    private static String supplierMakesPaymentLink() throws Exception {
        // Signs in with a password grant, sending the value from encodeClientIDAndSecret as the
        // Authorization header. The access_token that comes back becomes the Bearer header for the
        // following calls.
        String auth = "Bearer " + new JSONObject(http("oauth/token", CommonUtils.encodeClientIDAndSecret(),
                "grant_type=password&username=supplier&password=supplier@123")).getString("access_token");
        // The phone number in the form is the seeded customer's, so this order is the one offered
        // in that customer's call. The plus sign encodes the space in the description.
        String order = new JSONObject(http("insertorderdetails", auth,
                "sup_id=1&phoneNumber=9123456780&total_amount=750&order_description=2+kurtas")).getString("orderNumber");
        http("makepayment", auth, "order_number=" + order);
        return order;
    }

    /**
     * Signs in to store the session, opens StartActivity on room5, waits for the call screen it
     * forwards to, and then waits until the call is running.
     */
    private DialTMMeetConfigActivity callAs(String user, String password) throws Exception {
        AppDriver.signIn(user, password);
        StartActivity start = AppDriver.show(new Intent(app, StartActivity.class).putExtra("meetingCode", "room5"));
        DialTMMeetConfigActivity call = AppDriver.next(start);
        AppDriver.await(DialTMMeetConfigActivity::isRunningVideoConfig);
        return call;
    }

    /** The intent of the service's latest start (the app starts some services more than once). */
    private Intent startedService(Class<?> type) {
        // Drains the whole queue of started services and keeps the last match. For example, a
        // queue of A, B, A2 looked up for A returns A2 and leaves the queue empty; with no match
        // it returns null.
        Intent found = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(type.getName())) found = next;
        }
        return found;
    }

    /** Taps to place the order and the device finds its place; waits for the dialog that follows the order. */
    private void placeOrder(Dialog sheet) {
        // The location fix is simulated after the tap; as the helper's own comment says, the order
        // goes ahead once the device has its place.
        sheet.findViewById(R.id.onOrderInsertClick).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the latest dialog is an AlertDialog.
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    private static Dialog dialogOf(FragmentActivity activity, String tag) {
        // This throws if no fragment has the tag, so callers first wait for the fragment to exist.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** A form POST to the stand-in backend (a path under its base, or a whole URL); returns the reply. */
    private static String http(String path, String auth, String form) throws Exception {
        // Whole URLs, such as the payment link, are used as they are; paths are put under the base
        // URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("http") ? path
                : Const.Urls.BASE_URL + path).openConnection();
        if (auth != null) connection.setRequestProperty("Authorization", auth);
        // Setting doOutput and writing a body turns the request into a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes());
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes());
    }
}
