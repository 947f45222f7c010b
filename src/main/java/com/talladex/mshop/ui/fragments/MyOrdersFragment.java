/*
 * Shows the signed-in user's orders for a date range that starts as the current calendar month,
 * and lets the user filter the list by text and open an order. onCreateView sets the range and
 * calls callOrderList, which asks BasicPresenter for orders. The reply comes back through
 * isSuccess, which stores the list, totals the amounts into the menu label and passes control to
 * setRv to filter and display it. The date buttons open a picker, and the chosen day passes
 * through the shared mCalendar into setDate, which fetches again once both ends are set. Search
 * text changes refilter the stored list without a new request, and row taps come back through
 * sendObject.
 */
package com.talladex.mshop.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.ChatHistoryActivity;
import com.talladex.mshop.ui.actvities.SupCustomerOrderDetails;
import com.talladex.mshop.ui.adapter.MyOrderOrderAdapter;
import com.talladex.mshop.ui.slideshow.SlideshowViewModel;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MyOrdersFragment extends Fragment implements SearchView.OnQueryTextListener, ObjectViewClickListener, View.OnClickListener, BasicListener {

    /**
     * Shared by every instance and used only to label the default range in onCreateView; dates
     * picked later are shown in dd-MM-yyyy form instead.
     */
    static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    private String TAG = getClass().getSimpleName();
    private RecyclerView ordersRecyclerView;
    private LinearLayout noOrdersLayout;
    private TextView no_orders_tv;
    private Bundle bundle;
    AppCompatTextView amountTv;

    private Context context;
    private Activity activity;
    private PreferenceHelper preferenceHelper;
    private ProgressDialog progressDialog;
    private SlideshowViewModel slideshowViewModel;
    private Animation shake;
    private Button startDateTimeBtn,endDateTimeBtn;
    private MyOrderOrderAdapter myOrderOrderAdapter;
    /**
     * One calendar shared by the default-range setup, the picker seed and the picker callback, so
     * each of them overwrites the fields the others left behind.
     */
    private Calendar mCalendar;

    /**
     * The unfiltered orders from the last successful reply; setRv copies from it and never changes
     * it.
     */
    private ArrayList<OrderDetailsModel> ordersModelArrayList = new ArrayList<>();
    private String selectedCompanyId = "";
    /**
     * The current search term; an empty value means no filtering.
     */
    private String queryText = "";
    private TextView emptyCollections;
    OrderDetailsModel selectedOrderDetailsModel;
    BasicPresenter basicPresenter;
    private Date startDate,endDate;
    /**
     * Tells the shared picker callback and setDate which end of the range is being edited.
     */
    private boolean isSelectedStartDate=false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reports false and a count of 0 to AppController when the view goes away; while orders
        // load and show, the other calls report true.
        AppController.getInstance().updateTotalCountListener(false,0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        ordersRecyclerView = view.findViewById(R.id.shimmerRecycler);
        noOrdersLayout = view.findViewById(R.id.suppliers_ll_not_available);
        no_orders_tv = view.findViewById(R.id.no_orders_tv);
        startDateTimeBtn = view.findViewById(R.id.startDateTimeBtn);
        endDateTimeBtn = view.findViewById(R.id.endDateTimeBtn);
        startDateTimeBtn.setOnClickListener(this);
        endDateTimeBtn.setOnClickListener(this);
        // Moves the calendar to the first day of the current month for the start and then to that
        // month's last day for the end, so in a 31-day month the buttons read the 1st and the
        // 31st. Both dates keep the current time of day.
        mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.DAY_OF_MONTH,
                mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        String firstDayOfMonth = sdf.format(mCalendar.getTime());
        startDate=mCalendar.getTime();
        mCalendar.set(Calendar.DAY_OF_MONTH,
                mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String lastDayOfMonth = sdf.format(mCalendar.getTime());
        endDate=mCalendar.getTime();
        startDateTimeBtn.setText(firstDayOfMonth);
        endDateTimeBtn.setText(lastDayOfMonth);
        // Cached because setOrderAdapter and OpenDatePicker read these fields instead of calling
        // getContext or getActivity again.
        context = getContext();
        activity = getActivity();
        basicPresenter= new BasicPresenter(getContext(),this);
        // Starts from an empty list and at once requests the default month's orders.
        clearOrders();
        callOrderList();
        return view;
    }

    /**
     * Assigns a new list instead of emptying the old one, so a list that was handed out earlier
     * keeps its items.
     */
    private void clearOrders() {
        ordersModelArrayList = new ArrayList<>();
    }

    /**
     * Builds a filtered copy for the current queryText, reports its size to AppController and
     * redraws. The stored list stays whole, so clearing the query brings back every order.
     */
    private void setRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<OrderDetailsModel> orders = new ArrayList<>();
        if (ordersModelArrayList != null) {
            for (OrderDetailsModel data : ordersModelArrayList) {
                // An order is kept when its amount, description or number contains the query; a
                // null or empty field matches nothing. Example: the query "ab12" keeps order
                // number "AB 12".
                if (queryText.equalsIgnoreCase(""))
                    orders.add(data);
                else if (!searchQuery(String.valueOf(data.getTotalAmount())) ||
                        !searchQuery(data.getOrderDescription()) ||
                        !searchQuery(data.getOrderNumber())) {
                    orders.add(data);
                }
            }
        }
        AppController.getInstance().updateTotalCountListener(true,orders.size());
        setOrderAdapter(orders);
    }

    private void setOrderAdapter(ArrayList<OrderDetailsModel> orders) {

        // A null or empty result shows the "not available" panel instead of a blank list. A new
        // adapter is made on each call with this fragment as its click listener, which is how row
        // taps reach sendObject.
        if (orders != null && orders.size() > 0) {
            ordersRecyclerView.setVisibility(View.VISIBLE);

            noOrdersLayout.setVisibility(View.GONE);
            ordersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            myOrderOrderAdapter = new MyOrderOrderAdapter(activity, orders, this);
            ordersRecyclerView.setAdapter(myOrderOrderAdapter);
            myOrderOrderAdapter.notifyDataSetChanged();

        } else {
            showNoOrders();
        }
    }

    private void showNoOrders() {
        ordersRecyclerView.setVisibility(View.GONE);
        noOrdersLayout.setVisibility(View.VISIBLE);
        no_orders_tv.setText(Html.fromHtml("Orders not available."));
    }

    // True when the value is missing, empty or does not contain the current query
    private boolean searchQuery(String query) {
        // The term comes from the queryText field; the parameter is the order field being tested.
        return query == null || query.isEmpty() || !query.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // The search item is hidden on this screen, but its SearchView is still wired to this
        // fragment. The amount label keeps its "-" placeholder until isSuccess writes a total.
        menu.findItem(R.id.action_search).setVisible(false);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Search for Order");
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        final View amountActionView = menu.findItem(R.id.action_amount).getActionView();
        amountTv = amountActionView.findViewById(R.id.totalAmount);
        amountTv.setText("Amount: -");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A tap on the amount item is consumed and does nothing; other items return false so the
        // host can handle them.
        switch (item.getItemId()) {
            case R.id.action_amount:
                return true;
            case R.id.action_search:
                Toast.makeText(getContext(), "You can search for order details", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stores the submitted text without spaces but does not refilter, because filtering
        // happens as the text changes.
        queryText = query.replaceAll(" ", "");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only terms of two or more characters filter the list. A single character resets
        // queryText without a redraw, so the last results stay on screen, while an empty box
        // resets and redraws the full list. For example, "ab" filters, and deleting back to "a"
        // leaves the "ab" results until the box is cleared.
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


    @Override
    public void sendObject(Object object) {

        // Expects a Pair of a Boolean and an OrderDetailsModel. True opens the chat history and
        // false opens the order details screen. Both need a valid meeting id, and without one only
        // a toast is shown. Any other object is ignored.
        if (object instanceof Pair) {
            Pair pair = (Pair) object;
            selectedOrderDetailsModel= (OrderDetailsModel) pair.second;
            if ((boolean)pair.first){
                if (CommonUtils.isValidString(selectedOrderDetailsModel.getMeetingid()))
                    startActivity(new Intent(getActivity(), ChatHistoryActivity.class).putExtra("orderDetails", selectedOrderDetailsModel));
                else CommonUtils.showToast(getActivity(),"Meeting details not found to the order");
            }
            else {
                if (CommonUtils.isValidString(selectedOrderDetailsModel.getMeetingid()))
                    startActivity(new Intent(getActivity(), SupCustomerOrderDetails.class).putExtra("orderDetails", selectedOrderDetailsModel));
                else  CommonUtils.showToast(getActivity(),"Meeting details not found to the order");
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Records which end is being edited before the picker opens, because the shared date
        // listener cannot tell the two buttons apart.
        switch (v.getId()){

            case R.id.endDateTimeBtn:
                isSelectedStartDate=false;
                OpenDatePicker();
                break;

            case R.id.startDateTimeBtn:
                isSelectedStartDate=true;
                OpenDatePicker();
                break;
        }
    }


    /**
     * Writes the chosen day into mCalendar, which keeps its earlier time of day, and passes the
     * calendar to setDate.
     */
    private DatePickerDialog.OnDateSetListener dates = (view, year, monthOfYear, dayOfMonth) -> {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate(mCalendar);
    };

    private void OpenDatePicker() {

        // Seeds the calendar with the date of the end being edited, so the picker opens on it.
        if (isSelectedStartDate && startDate!=null)
            mCalendar.setTimeInMillis(startDate.getTime());
        else if (!isSelectedStartDate && endDate!=null)
            mCalendar.setTimeInMillis(endDate.getTime());

        DatePickerDialog datePickerDailog =new DatePickerDialog(activity,android.R.style.Theme_DeviceDefault_Light_Dialog,
                dates, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH));


        // The end picker cannot go before the start date, or before the day it opens on when there
        // is no start date. The start picker has no lower limit, so setDate checks the order after
        // a start date is chosen.
        if (startDate!= null && !isSelectedStartDate)
            datePickerDailog.getDatePicker().setMinDate(startDate.getTime());
        else if (startDate== null && !isSelectedStartDate)
            datePickerDailog.getDatePicker().setMinDate(mCalendar.getTimeInMillis());


        // Restyles the buttons once the dialog is shown, when getButton can return them. They get
        // transparent backgrounds, black text and centred wrap-content layout with an 8-pixel
        // start margin.
        datePickerDailog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                AlertDialog alert = (AlertDialog)dialog;

                Button alertPositiveBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);

                alertPositiveBtn.setBackgroundColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
                alertPositiveBtn.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlack));
                Button alertNegativeBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                alertNegativeBtn.setBackgroundColor(ContextCompat.getColor(getContext(),android.R.color.transparent));
                alertNegativeBtn.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlack));

                LinearLayout.LayoutParams alertButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                alertButtonParams.gravity= Gravity.CENTER;
                alertButtonParams.setMarginStart(8);

                alertPositiveBtn.setGravity(Gravity.CENTER);
                alertNegativeBtn.setGravity(Gravity.CENTER);


                alertPositiveBtn.setLayoutParams(alertButtonParams);
                alertNegativeBtn.setLayoutParams(alertButtonParams);

            }
        });

        datePickerDailog.show();
    }


    /**
     * Stores the chosen date as the start or the end and shows it. If a new start falls after the
     * current end, the end is cleared and the user is asked to pick it again. For example, with a
     * range ending on the 30th, moving the start to the 5th of the next month drops the end date.
     * A new request is made only when both ends are set.
     */
    private void setDate(Calendar calendar) {
        if (isSelectedStartDate){
            startDate=calendar.getTime();
            startDateTimeBtn.setText(DateFormat.format("dd-MM-yyyy", startDate));

            if (endDate!=null && CommonUtils.isValidString(endDateTimeBtn.getText().toString())) {
                if (startDate.compareTo(endDate) > 0) {
                    endDate = null;
                    endDateTimeBtn.setText("");
                    CommonUtils.showToast(activity, "Please select end date");
                }
            }
        }
        else {
            endDate=calendar.getTime();
            endDateTimeBtn.setText(DateFormat.format("dd-MM-yyyy", endDate));
        }
        if (startDate!=null && endDate!=null)
            callOrderList();

    }

    /**
     * Resets the reported count to 0 while loading, then requests the range by supplier id for a
     * supplier login, or by customer id for a customer or guest. In any other login state no
     * request is sent. isSuccess handles the order reply under request code 13.
     */
    private void callOrderList() {
        AppController.getInstance().updateTotalCountListener(true,0);
        if(PreferenceHelper.getInstance().isLoggedInSupplier())
            basicPresenter.callGetOrderDetails(PreferenceHelper.getInstance().getSupId(), CommonUtils.getDate(startDate),CommonUtils.getDate(endDate));
        else if(PreferenceHelper.getInstance().isLoggedInCustomer()|| PreferenceHelper.getInstance().isLoggedInGuest())
            basicPresenter.callGetOrderDetails(PreferenceHelper.getInstance().getCustomerId(), CommonUtils.getDate(startDate),CommonUtils.getDate(endDate));
    }

    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String response) {

        Log.d("MyOrderFragment","Response: "+response);

        // Only request code 13 is handled. A parsed success replaces the stored list, adds every
        // order's total into the menu label and refilters. For example, totals of 120.5 and 79.5
        // give "Amount: ₹200.0", and a sum of zero or less shows "₹0". A failed call or parse
        // shows the empty panel and leaves the stored list and the label unchanged.
        if (requestCode==13){
            CommonUtils.progress_dialog_hide(getActivity(),progressDialog);
            if (isSuccess){
                Pair<Boolean, ArrayList<OrderDetailsModel>> pair = new Parse(getContext()).parseOrderDetails(response);
                if (pair.first){
                    ordersModelArrayList=new ArrayList<>();
                    if (CommonUtils.isValidObject(pair.second))
                        ordersModelArrayList.addAll(pair.second);
                    double sum=0.0;
                    for (OrderDetailsModel myOrderObject : ordersModelArrayList)
                        sum += myOrderObject.getTotalAmount();
                    if (sum>0)
                        amountTv.setText("Amount: ₹"+sum);
                    else
                        amountTv.setText("Amount: ₹0");
                    setRv();
                }
                else showNoOrders();
            }
            else showNoOrders();
        }

    }
}
