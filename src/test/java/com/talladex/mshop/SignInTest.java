/*
 * Exercises the login screen and the ways a session starts or ends: password sign-in with the
 * permission request, registration, password reset by OTP, guest sign-up by OTP, guest start, and
 * access-token refresh. Each test starts with a fresh app, a running backend and a shown login
 * screen. Helpers fill fields, grant the permissions the screen asked for, and hand results of
 * finished screens back to it. They also pick started services and activities out of Robolectric's
 * records, which consumes those records, so checks that depend on an intent must take it in the
 * order the app produced it.
 */
package com.talladex.mshop;

import static com.talladex.mshop.AppDriver.await;
import static com.talladex.mshop.AppDriver.next;
import static com.talladex.mshop.AppDriver.show;
import static com.talladex.mshop.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.dialog.VerifyCustomerNumberDialog;
import com.talladex.mshop.services.RefreshTokenService;
import com.talladex.mshop.ui.actvities.ForgotPasswordActivity;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.actvities.RegisterActivity;
import com.talladex.mshop.ui.actvities.StartConferenceActivity;
import com.talladex.mshop.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mshop.server.MShopServer;

/** Signing in, registering, resetting a password, OTP guest sign-up, guest start, token refresh. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated in `newPhoneSignsUpAsGuestByOtp`, so helpers always read the current instance.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
        login = show(new Intent(app, LoginActivity.class));
    }

    @Test
    public void supplierSignsInAfterGrantingPermissions() throws Exception {
        fill(login, R.id.editTextPhone, "supplier", R.id.editTextPassword, "supplier@123");
        login.findViewById(R.id.onSignClick).performClick();
        grantAsked();
        MShopMainActivity main = next(login);
        assertTrue(PreferenceHelper.getInstance().isLoggedInSupplier());
        // The saved preferences must not hold the password as any value.
        assertFalse(app.getSharedPreferences("my_shop_app_pref", 0).getAll().containsValue("supplier@123"));
        assertDrawer(main, true, R.id.nav_supplier, R.id.nav_supplier_video_shop, R.id.nav_supplier_poe, R.id.nav_orders);
        assertDrawer(main, false, R.id.nav_customer, R.id.nav_m_shop_live);
    }

    @Test
    public void customerSignsInAfterEmptyAndWrongPassword() throws Exception {
        fill(login, R.id.editTextPhone, "customer", R.id.editTextPassword, "");
        login.findViewById(R.id.onSignClick).performClick();
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // An empty password is rejected before permissions are requested.
        assertEquals(null, shadowOf(login).getLastRequestedPermission());

        fill(login, R.id.editTextPassword, "wrong@123");
        login.findViewById(R.id.onSignClick).performClick();
        // Permissions are requested on the first attempt that passes validation, even when the
        // password is wrong. The later correct attempt asks for nothing more.
        grantAsked();
        awaitText(login, "Invalid user name or password");
        assertFalse(login.isFinishing());

        fill(login, R.id.editTextPassword, "customer@123");
        login.findViewById(R.id.onSignClick).performClick();
        MShopMainActivity main = next(login);
        assertTrue(PreferenceHelper.getInstance().isLoggedInCustomer());
        assertDrawer(main, true, R.id.nav_customer, R.id.nav_m_shop_live, R.id.nav_orders);
        assertDrawer(main, false, R.id.nav_supplier, R.id.nav_supplier_video_shop, R.id.nav_supplier_poe);
    }

    @Test
    public void registeredSupplierSignsIn() throws Exception {
        login.findViewById(R.id.onGoRegisterClick).performClick();
        // `peek` leaves the intent recorded for `next`, while the test keeps it to match the
        // result later.
        Intent asked = shadowOf(login).peekNextStartedActivity();
        RegisterActivity register = next(login);
        fill(register, R.id.editTextShopName, "Asha Silks", R.id.editTextName, "Asha Rao", R.id.editTextMobileNumber, "5123456789",
                R.id.editTextLoginUserName, "ashasilks", R.id.editTextPassword, "Asha@2024", R.id.editTextConfirmPassword, "Asha@2024");
        register.findViewById(R.id.onRegisterClick).performClick();
        // "5123456789" starts with 5, so the registration is rejected before it reaches the
        // backend.
        assertEquals("Please enter valid mobile number must start with 6,7,8 or 9 number", ShadowToast.getTextOfLatestToast());

        fill(register, R.id.editTextMobileNumber, "9876543210");
        register.findViewById(R.id.onRegisterClick).performClick();
        returnResult(asked, register);
        awaitText(login, "Supplier registration is done successfully");

        signInAs("ashasilks", "Asha@2024");
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        login.findViewById(R.id.onGoForgotPasswordClick).performClick();
        Intent asked = shadowOf(login).peekNextStartedActivity();
        ForgotPasswordActivity forgot = next(login);
        fill(forgot, R.id.editTextPhone, "supplier");
        forgot.findViewById(R.id.onChangePasswordClick).performClick();
        await(() -> forgot.findViewById(R.id.verifyOTPLayout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.forgotPassView).getVisibility());

        // The code is the one the backend issued for the phone number of the "supplier" account.
        fill(forgot, R.id.otp_view, MShopServer.otpFor("9845012345"), R.id.editTextPassword, "Supplier@456",
                R.id.editTextConfirmPassword, "Supplier@456");
        forgot.findViewById(R.id.onChangePasswordClick).performClick();
        returnResult(asked, forgot);
        awaitText(login, "Password changed successfully");

        signInAs("supplier", "Supplier@456");
    }

    @Test
    public void newPhoneSignsUpAsGuestByOtp() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, login.getIntent()).setup();
        controller.get().findViewById(R.id.onGoLoginWithOTPOrPassClick).performClick();
        await(() -> controller.get().getSupportFragmentManager().findFragmentByTag("VerifyCustomerNumberDialog") != null);
        // Recreating the login screen checks that the OTP sheet, a dialog fragment, survives by
        // its tag.
        login = controller.recreate().get();
        await(() -> login.getSupportFragmentManager().findFragmentByTag("VerifyCustomerNumberDialog") != null);
        Dialog sheet = ((VerifyCustomerNumberDialog) login.getSupportFragmentManager()
                .findFragmentByTag("VerifyCustomerNumberDialog")).getDialog();
        fill(sheet, R.id.editTextPhoneNumber, "9012345678");
        sheet.findViewById(R.id.submitButton).performClick();
        await(() -> sheet.findViewById(R.id.verifyOTPLayout).getVisibility() == View.VISIBLE);

        String otp = MShopServer.otpFor("9012345678");
        // Picks a code sure to differ from the real one: if the real OTP is "000000" it uses
        // "111111", otherwise "000000".
        fill(sheet, R.id.otp_view, otp.equals("000000") ? "111111" : "000000");
        sheet.findViewById(R.id.verifyCustomerOTPView).performClick();
        await(() -> texts(sheet.getWindow().getDecorView()).contains("Failed to verify phone number"));

        fill(sheet, R.id.otp_view, otp);
        sheet.findViewById(R.id.verifyCustomerOTPView).performClick();
        await(() -> sheet.findViewById(R.id.insertCustomerLayout).getVisibility() == View.VISIBLE);
        fill(sheet, R.id.editTextName, "Ravi Kumar", R.id.editTextAddress, "4 Park Street, Chennai");
        sheet.findViewById(R.id.addCustomerButton).performClick();

        MShopMainActivity main = next(login);
        assertTrue(PreferenceHelper.getInstance().isLoggedInGuest());
        assertEquals("9012345678", PreferenceHelper.getInstance().getUserPhoneNumber());
        // A code received once the sheet is done must not overwrite the entered OTP.
        AppController.getInstance().updateReceivedOtp("654321");
        assertEquals(otp, ((TextView) sheet.findViewById(R.id.otp_view)).getText().toString());
        assertDrawer(main, true, R.id.nav_customer, R.id.nav_m_shop_live);
    }

    @Test
    public void continueAsGuestOpensConference() throws Exception {
        login.findViewById(R.id.onContinueAsGuestClick).performClick();
        assertTrue(next(login) instanceof StartConferenceActivity);
    }

    @Test
    public void expiredAccessTokenIsRefreshed() throws Exception {
        Intent main = signIn("supplier", "supplier@123");
        String oldToken = PreferenceHelper.getInstance().getToken();
        // Expired tokens make the main screen's first call fail and start the refresh service.
        MShopServer.expireAccessTokens();
        show(main);
        RefreshTokenService service = startedService(RefreshTokenService.class);
        await(() -> shadowOf(service).isStoppedBySelf());
        assertNotEquals(oldToken, PreferenceHelper.getInstance().getToken());
        // The supplier name is still unset after the refresh, so the failed call is not replayed.
        // Showing the screen again loads it.
        assertEquals(null, PreferenceHelper.getInstance().getSupName());

        show(main);
        await(() -> "Sri Balaji Textiles".equals(PreferenceHelper.getInstance().getSupName()));
    }

    @Test
    public void refusedRefreshEndsTheSession() throws Exception {
        Intent main = signIn("supplier", "supplier@123");
        // The server is started again after sign-in, and the test expects the refresh of the old
        // session to be refused.
        AppDriver.startServer();
        show(main);
        startedService(RefreshTokenService.class);
        Intent[] next = new Intent[1];
        // The login screen is started from the application context, and the signed-in state is
        // cleared.
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertFalse(PreferenceHelper.getInstance().isUserLogin());
        awaitText(show(next[0]), app.getString(R.string.session_is_expired_please_login));
    }

    /** Signs in on the login screen and returns the intent of the screen it opens. */
    private Intent signIn(String user, String password) {
        fill(login, R.id.editTextPhone, user, R.id.editTextPassword, password);
        login.findViewById(R.id.onSignClick).performClick();
        // The request is granted only if one was recorded, since permissions are asked only once
        // per test's app state.
        if (shadowOf(login).getLastRequestedPermission() != null) grantAsked();
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    private void signInAs(String user, String password) throws Exception {
        Intent main = signIn(user, password);
        assertEquals(MShopMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(user, PreferenceHelper.getInstance().getLoggedUserName());
    }

    /** The user allows what the login screen asked for on the system's permission screen. */
    private void grantAsked() {
        // Robolectric records a permission request as a started activity with this action. The
        // requested permissions must include CAMERA.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A zero-filled int array reads as PERMISSION_GRANTED for every requested permission,
        // since that constant is 0.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
    }

    /** Hands the result of a finished screen back to the login screen, as Android does. */
    private void returnResult(Intent asked, Activity finished) {
        await(finished::isFinishing);
        // The result is matched to the screen by the intent that started it, so the caller must
        // keep that intent.
        shadowOf(login).receiveResult(asked, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static void awaitText(Activity screen, String text) {
        await(() -> texts(screen.getWindow().getDecorView()).contains(text));
    }

    private static void assertDrawer(MShopMainActivity main, boolean visible, int... items) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The resource entry name is the failure message, so a failing check names the drawer
        // item.
        for (int item : items) assertEquals(main.getResources().getResourceEntryName(item), visible, menu.findItem(item).isVisible());
    }

    private <T extends Service> T startedService(Class<T> type) {
        Intent[] started = new Intent[1];
        // Started services that are not of the wanted type are taken from the record and skipped
        // until one matches.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildService(type, started[0]).create().startCommand(0, 1).get();
    }

    /**
     * Takes pairs of view id and text. The screen must be an Activity or a Dialog, and each id
     * must name a TextView.
     */
    private static void fill(Object screen, Object... idTexts) {
        for (int i = 0; i < idTexts.length; i += 2) {
            int id = (Integer) idTexts[i];
            TextView field = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
            field.setText((String) idTexts[i + 1]);
        }
    }
}
