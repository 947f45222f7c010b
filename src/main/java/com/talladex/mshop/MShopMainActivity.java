/*
 * Hosts the main screen: it picks a navigation graph start destination and drawer menu items from
 * the stored login role, then asks BasicPresenter for the user's details and today's orders.
 * Presenter responses come back through isSuccess, which parses them and, for orders, sums the
 * amounts into the toolbar's "Today" label. AppController holds this activity as its single
 * UpdateTotalCountListener from getNavController until onDestroy, and uses it to set the action
 * bar subtitle. Drawer opening, logout, live shopping and back-press handling are all routed
 * through this class.
 */
package com.talladex.mshop;

import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.UpdateTotalCountListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.BaseActivity;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MShopMainActivity extends BaseActivity implements BasicListener, View.OnClickListener, UpdateTotalCountListener {

    PreferenceHelper pref;
    FloatingActionButton fab;
    DrawerLayout drawer;
    NavigationView navigationView;
    private AppBarConfiguration mAppBarConfiguration;
    NavController navController;
    /**
     * Static, so every instance shares one value; onCreate resets it to "0", and order responses
     * in isSuccess replace it with the summed amount.
     */
    public static String todayTotalAmount = "0";
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    BasicPresenter basicPresenter;
    AppCompatTextView todayAmountView;
    /**
     * Set only by callOrderList, to the moment of that call.
     */
    private Calendar mCalendar;
    private Date startDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);
        // The toolbar's navigation icon goes to onClick, which refreshes the account and logout
        // items and then opens the drawer.
        toolbar.setNavigationOnClickListener(this);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        pref = PreferenceHelper.getInstance();
        todayTotalAmount = "0";
        // Every destination listed here is top-level, so the action bar shows the drawer toggle
        // for them instead of an up arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(
                R.id.nav_customer, R.id.nav_supplier, R.id.nav_supplier_video_shop, R.id.nav_supplier_poe, R.id.nav_account, R.id.nav_orders,
                R.id.nav_notification, R.id.nav_contact_us, R.id.nav_faq, R.id.nav_terms_and_conditions, R.id.nav_privacy_policy)
                .setOpenableLayout(drawer)
                .build();

        // Must run after drawer and navigationView are assigned, since getNavController reads
        // navigationView's menu.
        navController = getNavController();
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);

        // The presenter reports back through this activity's isSuccess, and it has to exist before
        // callServices uses it.
        basicPresenter = new BasicPresenter(getApplicationContext(), this);
        callServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().unregisterUpdateTotalCountListener();
    }

    /**
     * The detail request depends on the role: suppliers send their supplier id, and customers and
     * guests send their customer id. If no role matches, no detail request is made, but the push
     * token check below still runs.
     */
    public void callServices() {
        if (PreferenceHelper.getInstance().isLoggedInSupplier()) {
            VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront();
            basicPresenter.callGetSupplierDetails(pref.getSupId());
        } else if (PreferenceHelper.getInstance().isLoggedInCustomer() || PreferenceHelper.getInstance().isLoggedInGuest()) {
            VideoConfManager.getVideoConfManager().checkToJoinMeetConfFromLink(MShopMainActivity.this, getIntent());
            basicPresenter.callGetCustomerDetails(pref.getCustomerId());
        }

        // The token registration service starts only while the preferences say the token has not
        // been sent.
        if (!PreferenceHelper.getInstance().tokenIsSent())
            VideoConfManager.getVideoConfManager().startFcmTokenRegService();

    }

    /**
     * Passes the same date as both range bounds, so the request covers only the current day; the
     * result arrives in isSuccess as type 13.
     */
    public void callOrderList() {
        mCalendar = Calendar.getInstance();
        startDate = mCalendar.getTime();
        if (PreferenceHelper.getInstance().isLoggedInSupplier()) {
            basicPresenter.callGetOrderDetails(PreferenceHelper.getInstance().getSupId(), CommonUtils.getDate(startDate), CommonUtils.getDate(startDate));
        } else if (PreferenceHelper.getInstance().isLoggedInCustomer() || PreferenceHelper.getInstance().isLoggedInGuest()) {
            basicPresenter.callGetOrderDetails(PreferenceHelper.getInstance().getCustomerId(), CommonUtils.getDate(startDate), CommonUtils.getDate(startDate));
        }
    }

    /**
     * Sets up the drawer menu (version footer, logout and live-shop handlers) and builds the
     * navigation graph for the current role. It also registers this activity with AppController
     * for total-count updates.
     */
    private NavController getNavController() {
        AppController.getInstance().registerUpdateTotalCountListener(this);
        TextView tv = navigationView.getMenu().findItem(R.id.nav_log_version).getActionView().findViewById(R.id.footer_version);
        tv.setText(String.format("Version: %s", BuildConfig.VERSION_NAME));
        navigationView.getMenu().findItem(R.id.nav_logout).setOnMenuItemClickListener(menuItem -> {
            navLogoutClick();
            // Returning false lets the menu item's click continue to be handled as usual after the
            // handler runs.
            return false;
        });
        navigationView.getMenu().findItem(R.id.nav_m_shop_live).setOnMenuItemClickListener(menuItem -> {
            startShopping();
            return false;
        });

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // The graph is inflated here, not declared in the layout, so that its start destination
        // can be chosen before setGraph is called.
        NavGraph navGraph = navController.getNavInflater().inflate(R.navigation.mobile_navigation);

        // Suppliers start on the supplier screen and lose the customer and live-shop items. Every
        // other state, including logged out, starts on the customer screen with the supplier items
        // hidden.
        if (PreferenceHelper.getInstance().isLoggedInSupplier()) {
            navigationView.getMenu().findItem(R.id.nav_customer).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_m_shop_live).setVisible(false);
            navGraph.setStartDestination(R.id.nav_supplier);
        } else {
            navGraph.setStartDestination(R.id.nav_customer);
            navigationView.getMenu().findItem(R.id.nav_supplier).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_supplier_video_shop).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_m_shop_live).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_supplier_poe).setVisible(false);
        }

        navController.setGraph(navGraph);
        return navController;
    }

    @Override
    public void onClick(View view) {
        // Account and logout items are shown or hidden from the login state each time, just before
        // the drawer opens.
        CommonUtils.hideKeyboard(this);
        if (!PreferenceHelper.getInstance().isUserLogin()) {
            navigationView.getMenu().findItem(R.id.nav_account).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(false);
        } else {
            navigationView.getMenu().findItem(R.id.nav_account).setVisible(true);
            navigationView.getMenu().findItem(R.id.nav_logout).setVisible(true);
        }
        drawer.openDrawer(GravityCompat.START);
    }

    private void startShopping() {
        closeDrawer();
        VideoConfManager.getVideoConfManager().startConferenceMeetFromActivity(this);
    }

    public void navLogoutClick() {
        closeDrawer();
        CommonUtils.showLogoutDialog(this);
    }

    private void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected int getLayoutResourceId() {

        return R.layout.activity_main_m_shop;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search action is hidden, and only the amount view is kept for updateAmount.
        menu.findItem(R.id.action_search).setVisible(false);
        MenuItem menuItem = menu.findItem(R.id.action_amount);
        todayAmountView = menuItem.getActionView().findViewById(R.id.totalAmount);
        updateAmount();
        return true;
    }

    /**
     * Needs todayAmountView, which is bound only in onCreateOptionsMenu.
     */
    private void updateAmount() {
        todayAmountView.setText("Today: ₹" + todayTotalAmount);
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // At a top-level destination this opens the drawer; if NavigationUI handles nothing, the
        // superclass handles up navigation.
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }


    @Override
    public void backPressed() {
        try {
            // An empty fragment back stack asks the user whether to close the app; otherwise the
            // activity finishes directly.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                DialogManger.showCloseAppDialog(MShopMainActivity.this);
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void isSuccess(int type, boolean isSuccess, String response) {
        // Results are told apart by the numeric type: 4 goes to the supplier details parser, 9 to
        // the customer details parser, and 13 to the order parser. Failed calls are ignored for
        // all three.
        if (type == 4) {
            if (isSuccess) {
                Parse parse = new Parse(getApplicationContext());
                parse.parseSupplierDetails(response);
            }
        } else if (type == 9) {
            if (isSuccess) {
                Parse parse = new Parse(getApplicationContext());
                parse.parseCustomerDetails(response);
            }
        } else if (type == 13) {
            if (isSuccess) {
                Parse parse = new Parse(getApplicationContext());
                Pair<Boolean, ArrayList<OrderDetailsModel>> parsedOrders = parse.parseOrderDetails(response);
                if (parsedOrders.first) {
                    // The day's total is the sum of the order amounts; for example, orders of
                    // 120.5 and 79.5 give 200.0, and the label shows "Today: ₹200.0".
                    double amt = 0;
                    for (OrderDetailsModel model : parsedOrders.second) {
                        amt = amt + model.getTotalAmount();
                    }
                    // If the sum is zero or less, the stored amount is left unchanged and only
                    // redrawn.
                    if (amt > 0) {
                        todayTotalAmount = String.valueOf(amt);
                        updateAmount();
                    } else
                        updateAmount();
                } else {
                    // When the parse reports failure, the label resets to zero.
                    todayTotalAmount = "0";
                    updateAmount();
                }
            }
        }
    }

    public void gotoOrderDetails() {
        navController.navigate(R.id.nav_orders);
    }

    public void navigateToHome() {
        navController.navigate(R.id.nav_supplier);
    }

    @Override
    public void updateTotalCount(boolean isOnlineShop, int totalCount) {
        try {
            ActionBar actionBar = getSupportActionBar();
            // A subtitle appears only for online-shop updates with a positive count, for example
            // "Total: 3"; any other call clears it.
            if (isOnlineShop && totalCount > 0) {
                if (actionBar != null)
                    actionBar.setSubtitle("Total: " + totalCount);
            } else {
                if (actionBar != null)
                    actionBar.setSubtitle(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
