/*
 * Robolectric tests that drive the signed-in app against a local MShopServer through the drawer's
 * POC registration, account, notification and FAQ screens. Each test starts from setUp's fresh app
 * and running server, signs in through AppDriver and opens a screen by its navigation id. It then
 * acts on the screen's views and waits with AppDriver.await for asynchronous replies before
 * asserting on views, toasts, dialogs or PreferenceHelper values.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.fragments.FaqFragment;
import com.talladex.mshop.ui.fragments.MyAccountFragment;
import com.talladex.mshop.ui.fragments.NotificationFragment;
import com.talladex.mshop.ui.fragments.POCFragment;
import com.talladex.mshop.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mshop.server.MShopServer;

/** The drawer's POC registration, my account, notifications and FAQ. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
    }

    /**
     * JUnit runs this after every test, failed ones included, so a server left running cannot
     * clash with the next setUp.
     */
    @After
    public void tearDown() {
        MShopServer.stop();
    }

    /**
     * Sets text directly, without key events; the view found must be a TextView or the cast
     * throws.
     */
    private static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the newest dialog is a showing AlertDialog, so an earlier, dismissed dialog is
     * not mistaken for the reply.
     */
    private static AlertDialog awaitDialog() {
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pocRegistrationChecksFieldsRegistersAndReturnsHome() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        POCFragment poc = AppDriver.open(main, R.id.nav_supplier_poe);
        View form = poc.requireView();
        // Each row fills shop name, email, mobile, login name and password, and ends with the
        // toast the form must produce. Each row corrects the field the previous row failed on, so
        // the rows walk through the validation checks one by one.
        String[][] steps = {
                {"Ra", "", "", "", "", "Please enter supplier name must have 3 characters"},
                {"Ravi Kumar", "ravi@", "", "", "", "Please enter valid email"},
                {"Ravi Kumar", "", "5876501234", "", "", "Please enter valid mobile number  must start with 6,7,8 or 9 number"},
                {"Ravi Kumar", "", "9876501234", "ravi", "", "Please enter valid username minimum length of six without spaces"},
                {"Ravi Kumar", "", "9876501234", "ravipoc", "ravi1234", main.getString(R.string.passwordError)},
                {"Ravi Kumar", "", "9876501234", "ravipoc", "Ravi@1234", "Please enter valid confirm password"}};
        for (String[] step : steps) {
            type(form, R.id.editTextShopName, step[0]);
            type(form, R.id.editTextEmail, step[1]);
            type(form, R.id.editTextMobileNumber, step[2]);
            type(form, R.id.editTextLoginUserName, step[3]);
            type(form, R.id.editTextPassword, step[4]);
            // Confirm password is held at one value that differs from the last row's password, so
            // that row fails only on the mismatch.
            type(form, R.id.editTextConfirmPassword, "Ravi@123");
            form.findViewById(R.id.onRegisterClick).performClick();
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
        }
        // Matching the confirm field to the password lets the same form pass every check and
        // register.
        type(form, R.id.editTextConfirmPassword, "Ravi@1234");
        form.findViewById(R.id.onRegisterClick).performClick();
        AlertDialog done = awaitDialog();
        assertTrue(AppDriver.texts(done.getWindow().getDecorView()).contains("Supplier registration is done successfully"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> true);
        assertEquals(R.id.nav_supplier, main.navController.getCurrentDestination().getId());

        // Signing in with the new login name and password shows the server stored the account as a
        // supplier under the entered name.
        AppDriver.show(AppDriver.signIn("ravipoc", "Ravi@1234"));
        assertTrue(PreferenceHelper.getInstance().isLoggedInSupplier());
        assertEquals("Ravi Kumar", PreferenceHelper.getInstance().getUserName());
    }

    @Test
    public void supplierAccountShowsProfileSwitchesActiveAndLogsOut() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        // Waits for the supplier name to reach preferences so the account screen opens with the
        // profile already loaded.
        AppDriver.await(() -> "Sri Balaji Textiles".equals(PreferenceHelper.getInstance().getSupName()));
        MyAccountFragment account = AppDriver.open(main, R.id.nav_account);
        View root = account.requireView();
        assertEquals("Balaji", text(root, R.id.userNameTv));
        assertEquals("Sri Balaji Textiles", text(root, R.id.userOrgName));
        assertEquals("29ABCDE1234F1Z5", text(root, R.id.gstNoTv));
        assertEquals("V", text(root, R.id.textProfileView));
        root.findViewById(R.id.onShareOnClick).performClick();
        // The share action starts a chooser, so the actual share intent is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Sri Balaji Textiles is on mShop"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://storefront.example/9845012345"));

        root.findViewById(R.id.switchActive).performClick();
        // Waits for the success text to appear anywhere in the activity window before checking the
        // stored active status.
        AppDriver.await(() -> AppDriver.texts(main.getWindow().getDecorView())
                .contains(main.getString(R.string.your_active_state_is_updated_successfully_updated)));
        assertEquals(-1, PreferenceHelper.getInstance().getLoginStatusIsActive());

        root.findViewById(R.id.onLogoutOnClick).performClick();
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the LoginActivity start from the logout confirmation
        // has happened before it is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!PreferenceHelper.getInstance().isUserLogin());
    }

    @Test
    public void customerSeesOwnAccountWithoutSupplierFieldsAndOwnNotifications() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("customer", "customer@123"));
        AppDriver.await(() -> "Asha Rao".equals(PreferenceHelper.getInstance().getUserName()));
        // A one-element array lets the lambda set the result, since captured locals must be
        // effectively final.
        boolean[] ordered = {false};
        // The order is placed straight through BasicPresenter so a notification exists before the
        // screen is opened.
        new BasicPresenter(main, (code, ok, body) -> ordered[0] = ok).callInsertOrderDetails(new JSONObject()
                .put("sup_id", "1").put("cus_id", PreferenceHelper.getInstance().getCustomerId())
                .put("total_amount", "99").put("order_description", "Silk saree"));
        AppDriver.await(() -> ordered[0]);

        View root = AppDriver.open(main, R.id.nav_account).requireView();
        assertEquals("Asha Rao", text(root, R.id.userNameTv));
        assertEquals("A", text(root, R.id.textProfileView));
        assertEquals(View.GONE, root.findViewById(R.id.supIdDetails).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.userOrgName).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.onShareOnClick).getVisibility());

        NotificationFragment notifications = AppDriver.open(main, R.id.nav_notification);
        RecyclerView list = notifications.requireView().findViewById(R.id.shimmerRecycler);
        // Waits for both an adapter and the count, since the list may have no adapter until its
        // data loads.
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(list).get(0).endsWith("created by Sri Balaji Textiles for Asha Rao"));
    }

    @Test
    public void notificationsListWhatHappenedAndSearch() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        String supId = PreferenceHelper.getInstance().getSupId();
        // Two queue entries are posted to the server directly, the second phone after the first.
        AppDriver.post("insertcustomerintoqueue", "{\"supplier_id\":\"" + supId + "\",\"customer_phone\":\"9000000001\"}");
        AppDriver.post("insertcustomerintoqueue", "{\"supplier_id\":\"" + supId + "\",\"customer_phone\":\"9000000002\"}");
        NotificationFragment notifications = AppDriver.open(main, R.id.nav_notification);
        RecyclerView list = notifications.requireView().findViewById(R.id.shimmerRecycler);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        List<String> rows = AppDriver.texts(list);
        // Row 0 holds the later entry, so the list is expected newest first; the rows' text is the
        // failure message.
        assertTrue(rows.toString(), rows.get(0).contains("9000000002") && rows.get(0).contains("waiting in your queue"));

        MenuItem searchItem = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(searchItem.isVisible());
        SearchView search = (SearchView) searchItem.getActionView();
        // setQuery with submit false filters on the text change alone, and the wait covers the
        // list shrinking to the one match.
        search.setQuery("9000000001", false);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(list).get(0).contains("9000000001"));
    }

    @Test
    public void faqShowsText() throws Exception {
        MShopMainActivity main = AppDriver.show(AppDriver.signIn("supplier", "supplier@123"));
        FaqFragment faq = AppDriver.open(main, R.id.nav_faq);
        String text = text(faq.requireView(), R.id.policyTermsTv);
        // The text itself is the failure message, so a mismatch shows what the screen held.
        assertTrue(text, text.startsWith("Frequently Asked Questions (FAQs)") && text.contains("1. What is Mshop live?"));
    }
}
