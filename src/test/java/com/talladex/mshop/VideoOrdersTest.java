/*
 * Exercises the recorded-video ordering flow against MShopServer. The supplier uploads videos
 * through FileUploadTask, then works the video shop list: the processed filter, delete, playback
 * in VideoPlayerActivity, and order entry. A guest verifies a phone by OTP, then records and saves
 * an order for a typed shop name. A customer arrives through a shop link via the splash, and
 * meetings are joined directly from intent extras. Each step acts on the UI and then polls with
 * AppDriver.await until the screen reflects the server's reply, counting list rows only once the
 * video order adapter is in place.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.talladex.mshop.custom.video.BaseVideoConnectorActivity;
import com.talladex.mshop.network.FileUploadTask;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.SplashScreen;
import com.talladex.mshop.ui.actvities.StartConferenceActivity;
import com.talladex.mshop.ui.actvities.VideoPlayerActivity;
import com.talladex.mshop.ui.adapter.VideoShopOrderAdapter;
import com.talladex.mshop.ui.fragments.VideoShopFragment;
import com.talladex.mshop.utils.Const;
import com.talladex.mshop.utils.PreferenceHelper;

import org.dialtm.sdk.DialtmConferenceOptions;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mshop.server.MShopServer;

/** The supplier's recorded video orders, and starting to shop by shop, phone or link. */
@RunWith(RobolectricTestRunner.class)
public class VideoOrdersTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        AppDriver.freshApp();
        AppDriver.grantAllPermissions();
    }

    @Test
    public void supplierFiltersProcessesDeletesPlaysAndOrdersVideos() throws Exception {
        // upload takes its supplier id from PreferenceHelper.getSupId, so it is called only after
        // this sign-in.
        Intent signedIn = AppDriver.signIn("supplier", "supplier@123");
        String fileName = upload("Asha Rao", "9123456780");
        upload("Ravi Kumar", "9123456780"); // Asha's phone: the row keeps the name this upload gave
        MShopMainActivity main = AppDriver.show(signedIn);
        VideoShopFragment shop = AppDriver.open(main, R.id.nav_supplier_video_shop);
        RecyclerView list = shop.getView().findViewById(R.id.shimmerRecycler);
        // rows reads 0 until the list is visible with a VideoShopOrderAdapter, so waiting for 2
        // also waits out any placeholder adapter the load puts in.
        AppDriver.await(() -> rows(list) == 2);

        // Row 0 is the second upload: once it is processed, the processed filter shows only that
        // upload's name, and the assertions below rely on this order.
        list.getChildAt(0).findViewById(R.id.processVideoBtn).performClick();
        answerYes("Do you want to process this video order details");
        AppDriver.await(() -> AppDriver.texts(list).contains("Processed"));
        assertEquals("Order status updated  successfully", ShadowToast.getTextOfLatestToast());
        // Each filter comes from the toolbar menu; with one of the two orders processed, the
        // processed and not-processed filters show one row each and all shows both.
        filter(main, R.id.action_processed);
        assertEquals(1, rows(list));
        assertEquals("Ravi Kumar", ((TextView) list.getChildAt(0).findViewById(R.id.customerNameTv)).getText().toString());
        filter(main, R.id.action_not_processed);
        assertEquals(1, rows(list));
        filter(main, R.id.action_all);
        assertEquals(2, rows(list));

        // Back on the all filter, row 0 is again the processed order, so deleting it leaves only
        // the first upload.
        list.getChildAt(0).findViewById(R.id.deleteVideoBtn).performClick();
        answerYes("Do you want to delete ordered details");
        AppDriver.await(() -> rows(list) == 1);
        assertTrue(AppDriver.texts(list).contains("Asha Rao"));

        list.getChildAt(0).findViewById(R.id.playVideoBtn).performClick();
        VideoPlayerActivity player = AppDriver.next(main);
        WebView web = player.findViewById(R.id.nice_video_player);
        // The shadow WebView loads no page, so the test fires onPageFinished by hand; the player
        // must then push the source as a javascript: URL with the stream URL quoted as a JSON
        // string.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/video.html");
        // The stream URL is VIDEO_STREAM_URL, then mp4/, then the file name the server returned
        // for the first upload, the one still listed.
        String stream = Const.Urls.VIDEO_STREAM_URL + "mp4/" + fileName;
        assertEquals("javascript:loadVideoSource(" + JSONObject.quote(stream) + ")", shadowOf(web).getLastLoadedUrl());
        // Fetching that URL must return exactly the uploaded bytes, so the file is stored and
        // served unchanged.
        assertArrayEquals(Files.readAllBytes(recorded()), new URL(stream).openStream().readAllBytes());
        // A resource of the page that keeps failing reloads the page once, and the error stays shown.
        WebResourceRequest resource = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // not the main frame
        // The proxy answers false to every method, so isForMainFrame is false and the request
        // reads as one for a page resource.
        shadowOf(web).getWebViewClient().onReceivedError(web, resource, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, resource, null);
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.VISIBLE, player.findViewById(R.id.alertView).getVisibility());

        TextView name = player.findViewById(R.id.orderCustName);
        assertEquals("Asha Rao", name.getText().toString());
        name.setText("");
        // Validation stops at the first bad field, in the order name, amount, description, so each
        // click fixes one field and exposes the next error.
        player.findViewById(R.id.onOrderInsertClick).performClick();
        assertEquals("Enter valid customer name", name.getError().toString());
        name.setText("Asha Rao");
        player.findViewById(R.id.onOrderInsertClick).performClick();
        assertEquals("Enter order amount", ((TextView) player.findViewById(R.id.editTextOrderAmount)).getError().toString());
        ((TextView) player.findViewById(R.id.editTextOrderAmount)).setText("1500");
        player.findViewById(R.id.onOrderInsertClick).performClick();
        assertEquals("Enter order description", ((TextView) player.findViewById(R.id.editTextOrderDescription)).getError().toString());
        ((TextView) player.findViewById(R.id.editTextOrderDescription)).setText("3 silk sarees");
        ((TextView) player.findViewById(R.id.orderCustMail)).setText("asha.new@example.com");
        // The email typed here is asserted later on the order detail screen.
        player.findViewById(R.id.onOrderInsertClick).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        fix.setTime(System.currentTimeMillis());
        // The success dialog is awaited only after a GPS fix stamped with the current time is
        // simulated through the shadow LocationManager.
        shadowOf(player.getSystemService(LocationManager.class)).simulateLocation(fix);
        AppDriver.await(() -> AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .anyMatch(t -> t.startsWith("Successfully added customer order: ")));
        String added = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .filter(t -> t.startsWith("Successfully added customer order: ")).findFirst().get();
        // The order number is the text after the first ": ", so a message ending in ": 17" gives
        // "17".
        String orderNumber = added.substring(added.indexOf(": ") + 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(player::isFinishing);
        // Robolectric does not pass the player's result back to main by itself, so the test
        // delivers it, using the player's intent as the request and its result code; the list then
        // refreshes to the one processed order.
        shadowOf(main).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), null);
        AppDriver.await(() -> rows(list) == 1 && AppDriver.texts(list).contains("Processed"));

        // Tapping the processed row, rather than its play button, opens the player showing the
        // saved order's details.
        list.getChildAt(0).performClick();
        VideoPlayerActivity done = AppDriver.next(main);
        assertEquals("Order Number      : " + orderNumber, ((TextView) done.findViewById(R.id.text3)).getText().toString());
        assertEquals("Amount                 : ₹1500", ((TextView) done.findViewById(R.id.text4)).getText().toString());
        assertEquals("Email-Id                : asha.new@example.com", ((TextView) done.findViewById(R.id.text6)).getText().toString());
        done.finish();

        // A date range in 2024 that matches none of the orders hides the list and shows the empty
        // message instead.
        OrdersTest.pickDate(shop, R.id.startDateTimeBtn, 2024, 2, 1);
        OrdersTest.pickDate(shop, R.id.endDateTimeBtn, 2024, 2, 31);
        AppDriver.await(() -> AppDriver.texts(shop.getView()).contains("Recorded video orders not found."));
        assertFalse(list.isShown());
    }

    @Test
    public void guestVerifiesRecordsAndSavesOrderForTypedShop() throws Exception {
        // joinMeeting false makes the start screen ask for a shop instead of joining a meeting
        // straight away, as the last test does.
        StartConferenceActivity start = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(),
                StartConferenceActivity.class).putExtra("joinMeeting", false));
        ((TextView) start.findViewById(R.id.conferenceName)).setText("https://storefront.example/nosuchshop");
        ((TextView) start.findViewById(R.id.conferenceName)).setText("balajitextiles"); // the link replaced by a shop
        start.findViewById(R.id.joinBtn).performClick();
        BaseVideoConnectorActivity recorder = AppDriver.next(start);

        AppDriver.await(() -> dialog(recorder, "VerifyCustomerNumberDialog") != null);
        Dialog otp = dialog(recorder, "VerifyCustomerNumberDialog");
        type(otp, R.id.editTextPhoneNumber, "9876543210");
        otp.findViewById(R.id.submitButton).performClick();
        // The dialog steps through three layouts in turn: phone entry, OTP and new customer
        // details, each awaited before anything is typed into it.
        AppDriver.await(() -> otp.findViewById(R.id.verifyOTPLayout).isShown());
        // The OTP comes from MShopServer.otpFor for the same number the dialog was given.
        type(otp, R.id.otp_view, MShopServer.otpFor("9876543210"));
        otp.findViewById(R.id.verifyCustomerOTPView).performClick();
        AppDriver.await(() -> otp.findViewById(R.id.insertCustomerLayout).isShown());
        type(otp, R.id.editTextName, "Meena");
        type(otp, R.id.editTextAddress, "4 Church Street");
        otp.findViewById(R.id.addCustomerButton).performClick();
        // The dialog goes away once the customer is added, and the recorder header then names the
        // shop typed on the start screen.
        AppDriver.await(() -> dialog(recorder, "VerifyCustomerNumberDialog") == null);
        assertTrue(AppDriver.texts(recorder.getWindow().getDecorView()).contains("Record your order for balajitextiles"));

        recorder.startRecording();
        recorder.stopRecording();
        // Recording is started and stopped directly; the details fragment is then awaited after
        // one second of main looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppDriver.await(() -> dialog(recorder, "VideoRecordCustomerDetailsFragment") != null);
        Dialog details = dialog(recorder, "VideoRecordCustomerDetailsFragment");
        type(details, R.id.orderCustName, "Meena");
        type(details, R.id.orderMobile, "98765");
        details.findViewById(R.id.onContinueToPayClick).performClick();
        // The five-digit 98765 is refused here, while the ten-digit number typed next passes.
        assertEquals("Enter valid phone number", ((TextView) details.findViewById(R.id.orderMobile)).getError().toString());
        type(details, R.id.orderMobile, "9876543210");
        details.findViewById(R.id.onContinueToPayClick).performClick();
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog saved = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(saved.getWindow().getDecorView()).contains("Your Order details successfully saved"));
        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(recorder::isFinishing);
        // Confirming the saved dialog finishes the recorder with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());

        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        RecyclerView list = AppDriver.open(main, R.id.nav_supplier_video_shop).getView().findViewById(R.id.shimmerRecycler);
        AppDriver.await(() -> rows(list) == 1);
        // Signing in as the supplier afterwards shows the guest's order in the video shop as not
        // processed, with the verified phone.
        assertTrue(AppDriver.texts(list).containsAll(List.of("Meena", "9876543210", "Not processed")));
    }

    @Test
    public void customerOpensShopLinkThroughSplashAndUnknownShopIsRefused() throws Exception {
        // Signed in as a customer, the splash routes to the main screen rather than login; main
        // passes the link to the start screen, which opens the recorder.
        AppDriver.signIn("customer", "customer@123");
        SplashScreen splash = AppDriver.show(new Intent(Intent.ACTION_VIEW, Uri.parse("https://storefront.example/9845012345"))
                .setClass(RuntimeEnvironment.getApplication(), SplashScreen.class));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        MShopMainActivity main = AppDriver.next(splash);
        StartConferenceActivity start = AppDriver.next(main);
        BaseVideoConnectorActivity recorder = AppDriver.next(start);
        AppDriver.await(() -> AppDriver.texts(recorder.getWindow().getDecorView()).contains("Record your order for balajitextiles"));
        // The number in the link resolved to supplier 1, and that supplier's id and name are kept
        // as the running supplier in PreferenceHelper.
        assertEquals("1", PreferenceHelper.getInstance().getRunningSupplierId());
        assertEquals("Sri Balaji Textiles", PreferenceHelper.getInstance().getRunningSupplierName());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_m_shop_live, 0);
        // The live shop menu item opens a fresh start screen; typing an unknown shop there makes
        // the recorder finish with a not-found toast.
        StartConferenceActivity again = AppDriver.next(main);
        ((TextView) again.findViewById(R.id.conferenceName)).setText("nosuchshop");
        again.findViewById(R.id.joinBtn).performClick();
        BaseVideoConnectorActivity refused = AppDriver.next(again);
        AppDriver.await(refused::isFinishing);
        assertEquals("Supplier is not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinMeetingIntentJoinsThatConference() throws Exception {
        StartConferenceActivity start = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), StartConferenceActivity.class)
                .putExtra("joinMeeting", true).putExtra("meetingCode", "room42").putExtra("token", "tok42"));
        // With joinMeeting true the start screen skips its form: it starts the conference activity
        // with room and token in a parcelable options object, stores the room as the running
        // meeting, and finishes.
        Intent conference = shadowOf(start).getNextStartedActivity();
        assertEquals(DialTMMeetConfigActivity.class.getName(), conference.getComponent().getClassName());
        DialtmConferenceOptions options = conference.getParcelableExtra("DialtmConferenceOptions");
        assertEquals("room42", options.getRoom());
        assertEquals("tok42", options.getToken());
        assertEquals("room42", PreferenceHelper.getInstance().getRunningMeetingId());
        assertTrue(start.isFinishing());

        AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), StartConferenceActivity.class)
                .putExtra("joinMeeting", true).putExtra("meetingCode", "room43"));
        // This start is read from the application's shadow because the activity returned by show
        // is not kept; with no token extra, the options carry a null token.
        options = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra("DialtmConferenceOptions");
        assertEquals("room43", options.getRoom());
        assertEquals(null, options.getToken());
    }

    /** Uploads a recorded video as the customer's record-video screen does; returns the stored file name. */
    private static String upload(String name, String phone) throws Exception {
        // The callback stores the reply body in a one-element array because a lambda can only
        // capture effectively final locals; await polls until it is set.
        String[] reply = {null};
        new FileUploadTask().uploadShopVideo(RuntimeEnvironment.getApplication(), (code, ok, body) -> reply[0] = body, 28,
                new ProgressBar(RuntimeEnvironment.getApplication()), recorded().toFile(),
                PreferenceHelper.getInstance().getSupId(), "Sri Balaji Textiles", "0", name, phone);
        AppDriver.await(() -> reply[0] != null);
        // The reply is JSON, and its file_name is what the test later builds the stream URL from.
        return new JSONObject(reply[0]).getString("file_name");
    }

    private static java.nio.file.Path recorded() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "VID_test.mp4");
        // The file is rewritten with the same bytes on each call, so the upload and the later byte
        // comparison see identical content.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 8, 'm', 'd', 'a', 't'});
        return file.toPath();
    }

    private static int rows(RecyclerView list) {
        // Gives 0 whenever the list is hidden or holds another adapter, such as placeholders
        // during a load, so awaits on a count pass only on real data.
        return list.isShown() && list.getAdapter() instanceof VideoShopOrderAdapter ? list.getAdapter().getItemCount() : 0;
    }

    private static void filter(MShopMainActivity main, int item) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        // The condition is already true, so the filter gets only whatever await does before it
        // returns to finish before the caller counts rows.
        AppDriver.await(() -> true);
    }

    private static void answerYes(String question) {
        // Requiring isShowing skips a dismissed dialog from an earlier step, and the question text
        // is checked before confirming.
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(question));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has that tag, so callers can await both a dialog's arrival and its
        // removal.
        return fragment == null ? null : fragment.getDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }
}
