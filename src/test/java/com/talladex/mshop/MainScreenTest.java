/*
 * Checks that the main screen follows the signed-in role: which drawer items are visible, where
 * navigation starts, today's total, and the logout and close dialogs. Each test signs in first and
 * keeps the main screen intent that signIn returns. It then places an order dated today through
 * the presenter, and only then shows the screen, so the total it loads on start already includes
 * the order. setUp clears the static singletons and starts the backend; signIn grants the
 * permissions.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;

import com.google.android.material.navigation.NavigationView;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.utils.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen follows the signed-in role. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.freshApp();
        AppDriver.startServer();
    }

    @Test
    public void supplierSeesSupplierDrawerTodaysTotalAndLogsOut() throws Exception {
        // The intent is held and not yet shown, so the order below exists before the screen first
        // asks for the total.
        Intent main = AppDriver.signIn("supplier", "supplier@123");
        // The supplier id comes from the stored session; the customer id is left empty.
        orderToday(PreferenceHelper.getInstance().getSupId(), "", "300.5");
        MShopMainActivity activity = AppDriver.show(main);
        AppDriver.await(() -> "Sri Balaji Textiles".equals(PreferenceHelper.getInstance().getSupName()));
        TextView total = activity.findViewById(R.id.totalAmount);
        // The total shows the amount as a decimal number: 300.5 stays 300.5 here, while 99 in the
        // customer test becomes 99.0.
        AppDriver.await(() -> total.getText().toString().equals("Today: ₹300.5"));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_customer).isVisible());
        assertFalse(drawer.findItem(R.id.nav_m_shop_live).isVisible());
        assertTrue(drawer.findItem(R.id.nav_supplier_video_shop).isVisible());
        assertTrue(drawer.findItem(R.id.nav_supplier_poe).isVisible());
        // A supplier lands on the supplier destination.
        assertEquals(R.id.nav_supplier, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());
        assertEquals("Version: 1.0.4", ((TextView) drawer.findItem(R.id.nav_log_version).getActionView()
                .findViewById(R.id.footer_version)).getText().toString());

        drawer.performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to logout from MShop?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming logout clears the login flag and the token, starts the login screen and
        // finishes the main screen. The looper idle that follows lets any work the click posted
        // run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceHelper.getInstance().isUserLogin());
        assertEquals(null, PreferenceHelper.getInstance().getToken());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerSeesCustomerDrawerTodaysTotalAndBackAsksToClose() throws Exception {
        Intent main = AppDriver.signIn("customer", "customer@123");
        // The order names supplier 1 and the signed-in customer, so it counts toward the
        // customer's total.
        orderToday("1", PreferenceHelper.getInstance().getCustomerId(), "99");
        MShopMainActivity activity = AppDriver.show(main);
        AppDriver.await(() -> "12 MG Road, Bengaluru".equals(PreferenceHelper.getInstance().getUserAddress()));
        TextView total = activity.findViewById(R.id.totalAmount);
        AppDriver.await(() -> total.getText().toString().equals("Today: ₹99.0"));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertFalse(drawer.findItem(R.id.nav_supplier).isVisible());
        assertFalse(drawer.findItem(R.id.nav_supplier_video_shop).isVisible());
        assertFalse(drawer.findItem(R.id.nav_supplier_poe).isVisible());
        assertTrue(drawer.findItem(R.id.nav_m_shop_live).isVisible());
        assertEquals(R.id.nav_customer, Navigation.findNavController(activity, R.id.nav_host_fragment)
                .getCurrentDestination().getId());

        // Going back does not close the screen at once: a dialog asks first, and only the positive
        // button finishes it.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to close MShop?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    /** Places an order dated today through the presenter, as the in-call order form does. */
    static void orderToday(String supId, String cusId, String amount) throws Exception {
        // AppDriver.order waits until the presenter reports success, so the order is stored before
        // the caller goes on.
        AppDriver.order(new JSONObject().put("sup_id", supId).put("cus_id", cusId)
                .put("total_amount", amount).put("order_description", "Silk saree"));
    }
}
