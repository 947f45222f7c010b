/*
 * Lists the signed-in user's notifications and lets the user filter them by text. onCreateView
 * fetches them once through BasicPresenter, as a supplier when a supplier is logged in and as a
 * customer otherwise. The reply reaches isSuccess, which stores the parsed list and calls setRv to
 * filter and show it. Search text changes refilter the stored list without a new request, and row
 * taps reach sendObject, which does nothing with them.
 */
package com.talladex.mshop.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.model.NotificationsModule;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.adapter.MyNotificationsAdapter;
import com.talladex.mshop.ui.slideshow.SlideshowViewModel;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

public class NotificationFragment extends Fragment implements SearchView.OnQueryTextListener, ObjectViewClickListener, BasicListener {

    private String TAG = getClass().getSimpleName();
    private ShimmerRecyclerView notificationsRecyclerView;
    private LinearLayout noNotificationsLayout;
    private TextView no_orders_tv;
    private Bundle bundle;
    private Context context;
    private Activity activity;
    private PreferenceHelper preferenceHelper;
    private ProgressDialog progressDialog;
    private SlideshowViewModel slideshowViewModel;
    private Animation shake;
    private MyNotificationsAdapter myNotificationsAdapter;
    private static final int REQUEST_ADD_BRANCH = 103;
    private LinearLayout addNewOrder;
    ArrayList<NotificationsModule> notificationsModuleArrayList = new ArrayList<>();
    private String selectedCompanyId = "";
    private String queryText = "";
    BasicPresenter basicPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_notifications, container, false);
        initViews(view);
        // initViews must run first, because the presenter is given the context field that
        // initViews sets.
        basicPresenter= new BasicPresenter(context,this);
        // Any user who is not a supplier, a guest included, is queried by customer id with the
        // role "customer".
        if(PreferenceHelper.getInstance().isLoggedInSupplier())
            basicPresenter.callGetNotifications(PreferenceHelper.getInstance().getSupId(),"supplier");
        else
            basicPresenter.callGetNotifications(PreferenceHelper.getInstance().getCustomerId(),"customer");

        return view;
    }

    private void initViews(View view) {
        notificationsRecyclerView = view.findViewById(R.id.shimmerRecycler);
        noNotificationsLayout = view.findViewById(R.id.suppliers_ll_not_available);
        no_orders_tv = view.findViewById(R.id.no_orders_tv);
        context = getContext();
        activity = getActivity();
    }


    private void setRv() {
        // Stops the shimmer placeholder before the real adapter goes in. Filtering makes a new
        // copy, so clearing the query restores every item.
        notificationsRecyclerView.hideShimmerAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        notificationsRecyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<NotificationsModule> notifications = new ArrayList<>();
        if (notificationsModuleArrayList != null) {
            for (NotificationsModule notification : notificationsModuleArrayList) {
                if (queryText.equalsIgnoreCase(""))
                    notifications.add(notification);
                else if (!searchQuery(notification.getNotification())) {
                    notifications.add(notification);
                }
            }
        }
        setNotificationsAdapter(notifications);
    }

    private void setNotificationsAdapter(ArrayList<NotificationsModule> notifications) {

        if (notifications != null && notifications.size() > 0) {
            notificationsRecyclerView.setVisibility(View.VISIBLE);

            noNotificationsLayout.setVisibility(View.GONE);
            notificationsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is made on each call with this fragment as its click listener; an
            // empty result shows the "not available" panel.
            myNotificationsAdapter = new MyNotificationsAdapter(activity, notifications, this);
            notificationsRecyclerView.setAdapter(myNotificationsAdapter);
            myNotificationsAdapter.notifyDataSetChanged();

        } else {
            showNoNotifications();
        }
    }

    private void showNoNotifications() {
        notificationsRecyclerView.setVisibility(View.GONE);
        noNotificationsLayout.setVisibility(View.VISIBLE);
        no_orders_tv.setText(Html.fromHtml("Notifications not available."));
    }

    // True when the value is present but does not contain the current query
    private boolean searchQuery(String query) {
        // The term comes from queryText and the parameter is the notification text being tested.
        // For example, "new order" matches "New Order placed".
        return query != null && !query.isEmpty() && !query.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Shows the search item and hides the amount item, which has no use on this screen.
        super.onCreateOptionsMenu(menu, inflater);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(true);
        menu.findItem(R.id.action_amount).setVisible(false);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint("Search for Order");
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Toast.makeText(getContext(), "You can search for notifications", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stores the submitted text without spaces but does not refilter; the list changes only as
        // the text changes.
        queryText = query.replaceAll(" ", "");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only terms of two or more characters filter the list. A single character resets
        // queryText without a redraw, and an empty box resets and redraws the full list.
        if (newText.length() > 1) {
            queryText = newText;
            setRv();
        } else
            queryText = "";

        if (newText.equalsIgnoreCase("")) {
            setRv();
        }
        return false;
    }


    /**
     * Row taps from the adapter are ignored.
     */
    @Override
    public void sendObject(Object object) {
    }


    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String response) {

        // Only request code 23 is handled. A parsed success replaces the stored list and redraws.
        // A failed call or parse shows the empty panel without clearing the stored list, so a
        // later change to the search text can show the earlier items again.
        if (requestCode==23){
            if (isSuccess){
                Pair<Boolean, ArrayList<NotificationsModule>> pair = new Parse(activity).parseGetNotifications(response);

                if (pair.first){

                    notificationsModuleArrayList=new ArrayList<>();
                    if (CommonUtils.isValidObject(pair.second))
                        notificationsModuleArrayList.addAll(pair.second);

                    setRv();
                }
                else showNoNotifications();
            }
            else showNoNotifications();
        }

    }
}
