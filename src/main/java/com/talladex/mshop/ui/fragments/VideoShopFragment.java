/*
 * Shows the orders returned for the id from PreferenceHelper's getSupId within a date range, and
 * lets the user play, delete or mark each one processed. onCreateView sets the range to the
 * current month and calls callOrderList, which shows a shimmer placeholder and asks BasicPresenter
 * for the orders. Replies come back through isSuccess, keyed by request id, and the parsed list is
 * kept in videoOrdersArrayList. setRv rebuilds the adapter from that list, filtered by queryText,
 * which both the filter menu and the search view write. Row actions arrive in sendObject, and
 * confirmations return through onSuccess, whose delete or update replies reload the list; a
 * RESULT_OK from the player also reloads it.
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

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talladex.mshop.R;
import com.talladex.mshop.interfaces.AlertDialogListener;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.model.VideoOrders;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.VideoPlayerActivity;
import com.talladex.mshop.ui.adapter.VideoShopOrderAdapter;
import com.talladex.mshop.ui.slideshow.SlideshowViewModel;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VideoShopFragment extends Fragment implements SearchView.OnQueryTextListener, BasicListener, View.OnClickListener, ObjectViewClickListener, AlertDialogListener {
    /**
     * Formats the default month bounds shown on the date buttons as year-month-day. It is static,
     * so every instance of this fragment shares one formatter.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set in sendObject before any confirm dialog opens, because onSuccess reads it after the user
     * confirms DELETE or READ.
     */
    VideoOrders selectedVideoOrder;
    BasicPresenter basicPresenter;

    private static final int ORDER_PLACED = 15;
    private SlideshowViewModel slideshowViewModel;
    private ShimmerRecyclerView videoOrdersRecyclerView;
    private LinearLayout noVideoOrdersLayout;
    private VideoShopOrderAdapter videoShopOrderAdapter;
    private Context context;
    private Activity activity;
    private Bundle bundle;
    private PreferenceHelper preferenceHelper;
    /**
     * Holds the last list parsed from the order reply. setRv filters it locally without a new
     * request, and isSuccess replaces it rather than appending to it.
     */
    private ArrayList<VideoOrders> videoOrdersArrayList = new ArrayList<>();
    private Animation shake;
    private String selectedCompanyId = "";
    private String TAG = getClass().getSimpleName();
    private TextView no_orders_tv;
    private TextView emptyCollections;
    /**
     * Shared filter text. The menu stores ALL, NOT_PROCESSED or PROCESSED here, the search view
     * stores typed text, and setRv matches it against each order's isordercreated value.
     */
    private String queryText = "";
    private VideoPlayerActivity videoPlayerActivity;
    private ProgressDialog progressDialog;
    private Button startDateTimeBtn, endDateTimeBtn;

    /**
     * Tells OpenDatePicker and setDate which bound is being edited. onClick sets it before each
     * picker opens, so the picked date goes to the button that was tapped.
     */
    private boolean isSelectedStartDate = false;

    int FILTER_TYPE = 1;
    /**
     * Status values compared with isordercreated in setRv; the empty string means no filtering.
     */
    String ALL = "";
    String PROCESSED = "1";
    String NOT_PROCESSED = "0";


    /**
     * Working calendar shared by onCreateView, OpenDatePicker and the dates listener. It is reset
     * whenever a picker opens, so it keeps no lasting state of its own.
     */
    private Calendar mCalendar;
    private Date startDate;
    private Date endDate;

    /**
     * Copies the picked year, month and day into mCalendar and passes it to setDate. The time of
     * day stays whatever mCalendar already held.
     */
    private DatePickerDialog.OnDateSetListener dates = (view, year, month, dayOfMonth) -> {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        setDate(mCalendar);
    };
    /**
     * Registered as a field initializer so the launcher exists before the fragment starts. When
     * VideoPlayerActivity finishes with RESULT_OK, the list is fetched again for the current
     * range.
     */
    private final ActivityResultLauncher<Intent> videoPlayerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    callOrderList();
                }
            });

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_shop, container, false);
        videoOrdersRecyclerView = root.findViewById(R.id.shimmerRecycler);
        noVideoOrdersLayout = root.findViewById(R.id.suppliers_ll_not_available);
        no_orders_tv = root.findViewById(R.id.no_orders_tv);
        startDateTimeBtn = root.findViewById(R.id.startDateTimeBtn);
        endDateTimeBtn = root.findViewById(R.id.endDateTimeBtn);
        startDateTimeBtn.setOnClickListener(VideoShopFragment.this);
        endDateTimeBtn.setOnClickListener(VideoShopFragment.this);

        mCalendar = Calendar.getInstance();

        // Moves the calendar to day 1 of the current month for the start bound; the time of day
        // stays the current time.
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        String startingOfMonth = sdf.format(mCalendar.getTime());
        startDate = mCalendar.getTime();

        // Then moves it to the month's last day for the end bound, e.g. 31 for January or 30 for
        // April.
        mCalendar.set(Calendar.DAY_OF_MONTH, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        String endOfMonth = sdf.format(mCalendar.getTime());
        endDate = mCalendar.getTime();

        startDateTimeBtn.setText(startingOfMonth);
        endDateTimeBtn.setText(endOfMonth);

        context = getContext();
        activity = getActivity();
        // The presenter reports back to this fragment through isSuccess, so it must exist before
        // callOrderList runs below.
        basicPresenter = new BasicPresenter(getContext(), this);
        callOrderList();
        return root;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Search and amount are hidden and filter is shown; the search view is still configured
        // below even though its item starts hidden.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_amount).setVisible(false);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        menu.findItem(R.id.action_filter).setVisible(true);

        SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setQueryHint("Search for Customer Order");
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Each filter item stores a status value in queryText and re-filters the already loaded
        // list, with no new request.
        switch (item.getItemId()) {
            case R.id.action_all:
                item.setChecked(true);
                queryText = ALL;
                setRv();
                return true;
            case R.id.action_not_processed:
                item.setChecked(true);
                queryText = NOT_PROCESSED;
                setRv();
                return true;
            case R.id.action_processed:
                item.setChecked(true);
                queryText = PROCESSED;
                setRv();
                return true;

            case R.id.action_search:
                Toast.makeText(getContext(), "You can search for customer ordered video", Toast.LENGTH_SHORT).show();
                return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stores the submitted text with spaces removed but does not refresh the list; refreshing
        // happens in onQueryTextChange.
        queryText = query.replaceAll(" ", "");
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only text of two or more characters filters. A single character clears queryText without
        // refreshing, so deleting "ab" back to "a" leaves the "ab" results on screen.
        if (newText.length() > 1) {
            this.queryText = newText;
            setRv();
        } else
            this.queryText = "";

        // Clearing the field refilters with an empty query, which shows every loaded order.
        if (newText.equalsIgnoreCase("")) {
            setRv();
        }
        return false;
    }

    @Override
    public void sendObject(Object object) {
        // The adapter sends a Pair of an Integer action code and an order: 1 opens the player, 2
        // asks to delete and 3 asks to mark as processed. The dialog tag, DELETE or READ, comes
        // back to onSuccess.
        if (object instanceof Pair) {
            Pair pair = (Pair) object;
            selectedVideoOrder = (VideoOrders) pair.second;
            if ((int) pair.first == 1)
                videoPlayerLauncher.launch(new Intent(getActivity(), VideoPlayerActivity.class).putExtra("shopVideoDetails", selectedVideoOrder));
            else if ((int) pair.first == 2)
                DialogManger.showAppDialogCallBack(getActivity(), "Shopping Details", "Do you want to delete ordered details", this, "DELETE");
            else if ((int) pair.first == 3)
                DialogManger.showAppDialogCallBack(getActivity(), "Shopping Details", "Do you want to process this video order details", this, "READ");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startDateTimeBtn:
                isSelectedStartDate = true;
                OpenDatePicker();
                break;
            case R.id.endDateTimeBtn:
                isSelectedStartDate = false;
                OpenDatePicker();
                break;
        }
    }

    private void OpenDatePicker() {

        // Opens the picker on the bound being edited, so reopening the start button shows the
        // current start date rather than the last one picked.
        if (isSelectedStartDate && startDate != null) {
            mCalendar.setTimeInMillis(startDate.getTime());
        } else if (!isSelectedStartDate && endDate != null) {
            mCalendar.setTimeInMillis(endDate.getTime());
        }
        DatePickerDialog dpd = new DatePickerDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog, dates, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));


        // When the end date is edited, days before the start date are disabled in the picker.
        if (startDate != null && !isSelectedStartDate) {
            dpd.getDatePicker().setMinDate(startDate.getTime());
        } else if (startDate == null && !isSelectedStartDate) {
            dpd.getDatePicker().setMinDate(mCalendar.getTimeInMillis());
        }
        // The buttons are looked up in the show listener because the dialog builds them when it is
        // shown. Both get a transparent background, black text and centred gravity.
        dpd.setOnShowListener(dialog -> {
            AlertDialog alertDialog = (AlertDialog) dialog;
            final Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            okButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            final Button noButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            noButton.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
            noButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Initialize a new layout gravity
            params.gravity = Gravity.CENTER;
            okButton.setGravity(Gravity.CENTER);
            noButton.setGravity(Gravity.CENTER);
            // One params object is given to both buttons, so each gets the same centred gravity
            // and an 8-pixel start margin.
            params.setMarginStart(8);

            okButton.setLayoutParams(params);
            noButton.setLayoutParams(params);
        });
        dpd.show();
    }

    private void setDate(Calendar calendar) {

        if (isSelectedStartDate) {
            startDate = calendar.getTime();
            startDateTimeBtn.setText(DateFormat.format("dd-MM-yyyy", startDate));
            // The end date is only checked against the new start when the end button still shows
            // text.
            if (endDate != null && CommonUtils.isValidString(endDateTimeBtn.getText().toString())) {
                // A start later than the end clears the end bound and asks for a new one. For
                // example, a start on the 20th with an end on the 10th leaves endDate null, so no
                // request is sent.
                if (startDate.compareTo(endDate) > 0) {
                    endDate = null;
                    endDateTimeBtn.setText("");
                    CommonUtils.showToast(activity, "Please select end date");
                }
            }

        } else {
            endDate = calendar.getTime();
            endDateTimeBtn.setText(DateFormat.format("dd-MM-yyyy", endDate));
        }
        // Reloads only when both bounds are set, so after the end date is cleared the next request
        // waits until a new end date is picked.
        if (startDate != null && endDate != null) {
            callOrderList();
        }
    }

    private void callOrderList() {
        // The shimmer stays until isSuccess either replaces the adapter through setRv or hides the
        // list through showNoVideoOrders.
        videoOrdersRecyclerView.showShimmerAdapter();
        basicPresenter.callGetSupVideoDetails(PreferenceHelper.getInstance().getSupId(), CommonUtils.getDate(startDate), CommonUtils.getDate(endDate));
    }

    @Override
    public void isSuccess(int requestId, boolean status, String response) {
        // Replies are told apart by request id: 29 is parsed as the order list, 31 as a delete
        // result and 30 as a status update result.
        if (requestId == 29) {
            if (status) {
                Pair<Boolean, ArrayList<VideoOrders>> pairVideoOrder = new Parse(getContext()).parseVideoOrderDetails(response);
                if (pairVideoOrder.first) {
                    // A fresh list replaces the old one, so a successful but empty reply clears
                    // the previous orders, and setRv then shows the empty state.
                    videoOrdersArrayList = new ArrayList<>();
                    if (CommonUtils.isValidObject(pairVideoOrder.second))
                        videoOrdersArrayList.addAll(pairVideoOrder.second);
                    setRv();
                } else
                    showNoVideoOrders();
            } else
                showNoVideoOrders();
        } else if (requestId == 31) {
            // Hides the progress dialog opened in onSuccess. A successful delete reloads the list;
            // otherwise the parsed message, or the raw response on failure, is shown as a toast.
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (status) {
                Pair<Boolean, String> pair = new Parse(getContext()).parseDeletedOrderDetails(response);
                if (pair.first) {
                    callOrderList();
                } else {
                    CommonUtils.showToast(getContext(), pair.second);
                }
            } else
                CommonUtils.showToast(getContext(), response);

        } else if (requestId == 30) {
            // Same pattern as delete: hide progress, then on a parsed success toast a confirmation
            // and reload the list.
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (status) {
                Pair<Boolean, String> pair = new Parse(getContext()).parseUpdateOrderDetails(response);
                if (pair.first) {
                    CommonUtils.showToast(getContext(), "Order status updated  successfully");
                    callOrderList();
                } else {
                    CommonUtils.showToast(getContext(), "" + pair.second);
                }
            } else
                CommonUtils.showToast(getContext(), response);

        }
    }

    /**
     * Hides the list, shimmer included, and shows the empty-state text rendered from the HTML in
     * the string resource.
     */
    private void showNoVideoOrders() {
        videoOrdersRecyclerView.setVisibility(View.GONE);
        noVideoOrdersLayout.setVisibility(View.VISIBLE);
        no_orders_tv.setText(Html.fromHtml(getString(R.string.recorded_video_orders_not_found)));
    }

    private void setRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        videoOrdersRecyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<VideoOrders> filteredOrders = new ArrayList<>();

        if (videoOrdersArrayList != null)
            for (VideoOrders videoOrder : videoOrdersArrayList) {
                // An order is kept when the query is empty or its isordercreated text contains the
                // query. For example, with NOT_PROCESSED ("0") an order whose value is 1 is
                // dropped, because "1" does not contain "0".
                if (queryText.equalsIgnoreCase(""))
                    filteredOrders.add(videoOrder);
                else if (!searchQuery(String.valueOf(videoOrder.getIsordercreated()))) {
                    filteredOrders.add(videoOrder);
                }
            }
        setVideoOrdersAdapter(filteredOrders);

    }

    /**
     * Returns true for a mismatch: the word is non-empty and does not contain the query, ignoring
     * case and spaces. An empty word never counts as a mismatch, so such an order is kept.
     */
    private boolean searchQuery(String word) {
        return (word != null && !word.isEmpty()) && (!word.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase()));
    }

    private void setVideoOrdersAdapter(ArrayList<VideoOrders> videoOrders) {
        if (videoOrders != null && videoOrders.size() > 0) {
            videoOrdersRecyclerView.setVisibility(View.VISIBLE);
            noVideoOrdersLayout.setVisibility(View.GONE);
            videoOrdersRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            // A new adapter is built on each call, with this fragment as the row listener, which
            // routes row actions to sendObject.
            videoShopOrderAdapter = new VideoShopOrderAdapter(activity, videoOrders, this);
            videoOrdersRecyclerView.setAdapter(videoShopOrderAdapter);
            videoShopOrderAdapter.notifyDataSetChanged();
        } else
            showNoVideoOrders();
    }

    @Override
    public void onSuccess(String action) {
        // Called from the confirm dialog with the tag set in sendObject. It opens a progress
        // dialog that isSuccess later hides, then sends the selected order's id to the delete or
        // update call.
        if (action.equalsIgnoreCase("DELETE")) {
            progressDialog = CommonUtils.showProgress(getActivity(), "Order is deleting, Please wait..");
            basicPresenter.callDeleteViOrderDetails(String.valueOf(selectedVideoOrder.getId()));
        }
        if (action.equalsIgnoreCase("READ")) {
            progressDialog = CommonUtils.showProgress(getActivity(), "Order status is updating, Please wait..");
            basicPresenter.callUpdateViOrderDetails(String.valueOf(selectedVideoOrder.getId()));
        }
    }

    /**
     * Both dialog callbacks are empty, so a dismissed or failed dialog leaves the list and the
     * selected order unchanged.
     */
    @Override
    public void onFailure() {

    }

    @Override
    public void onError() {

    }
}
