/*
 * Drives the orders screens end to end against a local backend, for a supplier and for a customer.
 * Each test signs in, places orders through AppDriver, opens the main screen and waits until the
 * toolbar's amount label shows the day's total. It then opens the orders list and checks rows, the
 * subtitle count, search narrowing, the order-details and chat-history screens, and the date-range
 * filter. The helpers read toolbar action views and drive the date picker dialog, so the toolbar
 * menu must already be inflated when they run.
 */
package com.talladex.mshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.ui.actvities.ChatHistoryActivity;
import com.talladex.mshop.ui.actvities.SupCustomerOrderDetails;
import com.talladex.mshop.ui.fragments.MyOrdersFragment;
import com.talladex.mshop.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders for the month and a picked range, search, total, order details and chat history. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        AppDriver.freshApp();
    }

    @Test
    public void supplierSeesOrdersDetailsChatAndPickedRange() throws Exception {
        // The two orders below total 120.5 + 79.5 = 200.0, the figure the toolbar must show. Only
        // the first order carries a meeting id, and that meeting is given one chat message.
        Intent signedIn = AppDriver.signIn("supplier", "supplier@123");
        String supId = PreferenceHelper.getInstance().getSupId();
        AppDriver.order(new JSONObject().put("sup_id", supId).put("phoneNumber", "9123456780").put("total_amount", "120.5")
                .put("order_description", "Blue shirt").put("meetingid", "room7"));
        AppDriver.order(new JSONObject().put("sup_id", supId).put("phoneNumber", "9123456780").put("total_amount", "79.5")
                .put("order_description", "Socks"));
        AppDriver.post("addmeetingchatlogsdetails", "{meetingDetails:{meeting_id:'room7'},"
                + "chats:[{sender_name:'Asha Rao',message:'Show me the blue one',sent_date:'2024-05-01 10:00'}]}");
        MShopMainActivity main = AppDriver.show(signedIn);
        // The main screen labels the sum "Today:", while the orders screen relabels the same
        // toolbar view "Amount:".
        AppDriver.await(() -> amountText(main).equals("Today: ₹200.0"));
        MyOrdersFragment orders = AppDriver.open(main, R.id.nav_orders);
        RecyclerView list = orders.getView().findViewById(R.id.shimmerRecycler);
        AppDriver.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Amount: ₹200.0", amountText(main));
        assertEquals("Total: 2", main.getSupportActionBar().getSubtitle());

        // The lowercase query still matches "Blue shirt", so the search ignores case; the subtitle
        // follows the filtered count.
        searchView(main).setQuery("blue shirt", false);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(AppDriver.texts(list).contains("Blue shirt"));
        assertEquals("Total: 1", main.getSupportActionBar().getSubtitle());

        list.getChildAt(0).performClick();
        SupCustomerOrderDetails details = AppDriver.next(main);
        assertEquals("Asha Rao", text(details, R.id.text1));
        assertEquals("₹120.5", text(details, R.id.text4));
        assertEquals("Blue shirt", text(details, R.id.text5));

        // This row's order has meeting "room7", so its chat history lists the single message
        // posted for that meeting.
        list.getChildAt(0).findViewById(R.id.chatHistoryBtn).performClick();
        ChatHistoryActivity chat = AppDriver.next(main);
        ListView messages = chat.findViewById(R.id.listView);
        AppDriver.await(() -> messages.getChildCount() == 1);
        assertTrue(AppDriver.texts(messages).contains("Show me the blue one"));

        // "Socks" was ordered without a meeting id, so its chat button only shows a toast and
        // starts no screen.
        searchView(main).setQuery("socks", false);
        AppDriver.await(() -> AppDriver.texts(list).contains("Socks"));
        list.getChildAt(0).findViewById(R.id.chatHistoryBtn).performClick();
        AppDriver.await(() -> true);
        assertEquals("Meeting details not found to the order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        searchView(main).setQuery("", false);
        // DatePicker months count from zero, so 2 is March. With only a start date the two orders
        // from today stay listed, along with a March 2024 order the backend already holds, giving
        // 3 rows.
        pickDate(orders, R.id.startDateTimeBtn, 2024, 2, 1);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 3);
        // Setting the end date to 31 March leaves only the March order, and the amount becomes
        // that order's 1250.0.
        pickDate(orders, R.id.endDateTimeBtn, 2024, 2, 31);
        AppDriver.await(() -> list.getAdapter().getItemCount() == 1 && AppDriver.texts(list).contains("2 cotton sarees"));
        assertEquals("Amount: ₹1250.0", amountText(main));
    }

    @Test
    public void customerSeesOwnOrders() throws Exception {
        Intent signedIn = AppDriver.signIn("customer", "customer@123");
        // The amount is sent as the string "310" but is displayed as "₹310.0", so it is shown as a
        // decimal number.
        AppDriver.order(new JSONObject().put("sup_id", "1").put("cus_id", PreferenceHelper.getInstance().getCustomerId())
                .put("total_amount", "310").put("order_description", "Silk dupatta"));
        MShopMainActivity main = AppDriver.show(signedIn);
        AppDriver.await(() -> amountText(main).equals("Today: ₹310.0"));
        RecyclerView list = AppDriver.open(main, R.id.nav_orders).getView().findViewById(R.id.shimmerRecycler);
        AppDriver.await(() -> AppDriver.texts(list).contains("Silk dupatta"));
        assertEquals("Amount: ₹310.0", amountText(main));
    }

    private static String amountText(MShopMainActivity main) {
        // The total is a TextView inside the action view of the toolbar's amount menu item, not a
        // plain menu title.
        return ((TextView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_amount)
                .getActionView().findViewById(R.id.totalAmount)).getText().toString();
    }

    private static SearchView searchView(MShopMainActivity main) {
        return (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /**
     * Clicks the given button, which must open a DatePickerDialog as the latest dialog. It sets
     * the date with a zero-based month and confirms with the positive button.
     */
    static void pickDate(Fragment fragment, int button, int year, int month, int day) {
        fragment.getView().findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
