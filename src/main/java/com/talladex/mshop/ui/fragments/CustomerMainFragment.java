/*
 * Lets a customer search suppliers by typed text and then either open a supplier's details or join
 * that supplier's video shopping queue. Typing sends a search through BasicPresenter, and the
 * reply comes back through isSuccess, which fills the supplier list and rebuilds the adapter. A
 * supplier click arrives in sendObject. For a call, the steps run in this order: check
 * permissions, get the location, verify the number if the user is not logged in, insert into the
 * queue, then poll the queue until a conference id comes back and the conference starts. The
 * fields queueId, suppliersListModule, locationData, otp and progresDilog carry state between
 * these asynchronous steps.
 */
package com.talladex.mshop.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.dialog.VerifyCustomerNumberDialog;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.CustomerOTPVerifiedListener;
import com.talladex.mshop.interfaces.HaltManagerCallback;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;
import com.talladex.mshop.model.SuppliersListModule;
import com.talladex.mshop.network.InternetConnectionDetector;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.CustSupplierDetailsActivity;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.adapter.SuppliersListAdapter;
import com.talladex.mshop.ui.slideshow.SlideshowViewModel;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;

import java.util.ArrayList;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own presenter listener, as the click target for list rows and as the callback for
 * the number-verification dialog, so replies from all three come back into this one instance.
 */
public class CustomerMainFragment extends Fragment implements ObjectViewClickListener, BasicListener, CustomerOTPVerifiedListener {

    /**
     * Milliseconds that recallUpdatePing waits before asking for the queue position again, since
     * the value goes straight to Handler.postDelayed.
     */
    private static final long RECALL_TIME = 15000;
    private Bundle bundle;
    private int REQUEST_CODE_PERMISSIONS = 10;
    private String TAG = getClass().getSimpleName();
    private ShimmerRecyclerView shimmerRecyclerSuppliers;
    private PreferenceHelper preferenceHelper;
    private ProgressDialog progressDialog;
    private LinearLayout suppliers_ll_not_available;
    private TextView no_orders_tv;
    private Activity activity;
    private Animation shake;
    private Context context;
    private SlideshowViewModel slideshowViewModel;
    /**
     * Replaced, not cleared, on each new search result or short query, so an adapter built earlier
     * keeps the list it was given.
     */
    private ArrayList<SuppliersListModule> suppliersList = new ArrayList<>();
    private SuppliersListAdapter suppliersListAdapter;
    BasicPresenter basicPresenter;
    private AppCompatEditText searchEt2;
    /**
     * The row click payload, where first chooses between opening supplier details (false) and
     * joining the call queue (true).
     */
    Pair<Boolean, SuppliersListModule> selectedPair;
    LinearLayout maiSearchSupplierLayout;

    ProgressBar progressBar;
    private String selectedCompanyId = "";
    private String queryText = "";
    /**
     * Set from the insert-into-queue reply and then reused by every poll and stored in preferences
     * when the conference starts.
     */
    String queueId;
    SuppliersListModule suppliersListModule;
    // Placeholder OTP until the customer verifies their number
    String otp = "123456";
    ProgressDialog progresDilog;

    public CustomerMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the shared search action on this screen and makes the total-amount view open order
        // details, which needs the host activity to be MShopMainActivity.
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchMenu.setVisible(false);
        View actionView = menu.findItem(R.id.action_amount).getActionView();
        AppCompatTextView tvTotalAmount = actionView.findViewById(R.id.totalAmount);
        tvTotalAmount.setOnClickListener(v -> {
            ((MShopMainActivity) activity).gotoOrderDetails();
        });
        ((MShopMainActivity) activity).callOrderList();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_for_suppliers, container, false);
        shimmerRecyclerSuppliers = view.findViewById(R.id.shimmerRecyclerSuppliers);
        suppliers_ll_not_available = view.findViewById(R.id.suppliers_ll_not_available);
        no_orders_tv = view.findViewById(R.id.no_orders_tv);
        searchEt2 = view.findViewById(R.id.searchEt2);
        progressBar = view.findViewById(R.id.progressBar);
        context = getContext();
        progressBar.setVisibility(View.GONE);

        activity = getActivity();
        // This presenter is used for the queue calls, which come back to this fragment's
        // isSuccess, while searches use a separate presenter per keystroke.
        basicPresenter = new BasicPresenter(getContext(), this);
        shimmerRecyclerSuppliers.hideShimmerAdapter();
        searchEt2.requestFocus();
        searchEt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (InternetConnectionDetector.getInstance().isInternetAvailable()) {
                    // A search runs only when the text is valid and has at least three characters:
                    // "ab" clears the list, "abc" sends a request. When there is no connection the
                    // keystroke is ignored and the list keeps its old contents.
                    if (CommonUtils.isValidString(searchEt2.getEditableText().toString()) && searchEt2.getEditableText().toString().length() > 2) {
                        progressBar.setVisibility(View.VISIBLE);

                        // A reply is shown only while the field still holds the text it was
                        // asked for, so a late reply to older text is dropped.
                        String searchText = searchEt2.getEditableText().toString();
                        // Each keystroke creates a new presenter whose callback compares its
                        // captured text with the field's current text. Typing "abc" then "abcd"
                        // sends two requests, and only the reply for "abcd" is passed on.
                        new BasicPresenter(getContext(), (requestCode, isSuccess, result) -> {
                            if (searchText.equals(searchEt2.getEditableText().toString()))
                                CustomerMainFragment.this.isSuccess(requestCode, isSuccess, result);
                        }).callGetSuppliers(searchText);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // An empty list makes setRv fall through to showNoSuppliers, so clearing
                        // the query down to two characters also shows the toast and the
                        // not-available panel.
                        suppliersList = new ArrayList<>();
                        activity.runOnUiThread(() -> {
                            setRv();
                        });
                    }
                }
            }
        });
        return view;
    }

    /**
     * Rebuilds the list from the current suppliersList field, so callers must assign that field
     * first.
     */
    private void setRv() {
        shimmerRecyclerSuppliers.hideShimmerAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        shimmerRecyclerSuppliers.setLayoutManager(manager);
        setSuppliersAdapter(suppliersList);
    }

    private void addOrders() {
    }

    private void gotoSearchForSuppliers() {
    }

    /**
     * Creates a new adapter for each non-empty list instead of updating the old one, and treats
     * null and empty the same by showing the not-available state.
     */
    private void setSuppliersAdapter(ArrayList<SuppliersListModule> suppliersModuleList) {
        if (suppliersModuleList != null && suppliersModuleList.size() > 0) {
            shimmerRecyclerSuppliers.setVisibility(View.VISIBLE);
            suppliers_ll_not_available.setVisibility(View.GONE);
            shimmerRecyclerSuppliers.setLayoutManager(new LinearLayoutManager(context));
            suppliersListAdapter = new SuppliersListAdapter(activity, suppliersModuleList, this);
            shimmerRecyclerSuppliers.setAdapter(suppliersListAdapter);
            suppliersListAdapter.notifyDataSetChanged();
        } else {
            showNoSuppliers();
        }
    }

    /**
     * Swaps the list for the empty-state panel and shows the same message as a toast. This is used
     * for an empty result and for failed or unparsable replies alike.
     */
    private void showNoSuppliers() {
        CommonUtils.showToast(getContext(), "Supplier are not available.");
        shimmerRecyclerSuppliers.setVisibility(View.GONE);
        suppliers_ll_not_available.setVisibility(View.VISIBLE);
        no_orders_tv.setText(Html.fromHtml("Supplier are not available."));
    }

    private boolean searchQuery(String text) {
        return text != null && !text.isEmpty()
                && !text.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase());
    }


    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String result) {
        // The request code picks how the reply is parsed: 6 as a supplier list, 7 as the
        // insert-into-queue result, and 8 as a queue ping.
        if (requestCode == 6) {
            progressBar.setVisibility(View.GONE);
            if (isSuccess) {
                // If the parse reports success, the list is rebuilt even when its second value is
                // not a valid object. In that case the new list stays empty and the not-available
                // state is shown.
                Pair<Boolean, ArrayList<SuppliersListModule>> pair = new Parse(activity).parseSuppliersList(result);
                if (pair.first) {
                    suppliersList = new ArrayList<>();
                    if (CommonUtils.isValidObject(pair.second)) {
                        suppliersList.addAll(pair.second);
                    }
                    setRv();
                } else {
                    showNoSuppliers();
                }
            } else {
                showNoSuppliers();
            }
        } else if (requestCode == 7) {
            // Closes the "Adding to the queue" dialog before the reply is read, so every outcome
            // of this branch starts without it.
            CommonUtils.progress_dialog_hide(activity, progresDilog);

            if (isSuccess) {
                Triple<Boolean, String, String> triple = new Parse(getContext()).parseInsertIntoQueue(result);
                if (triple.getFirst()) {
                    // The third value of the parsed triple is the queue id and the second is a
                    // message shown when the insert is refused.
                    queueId = triple.getThird();
                    // The new waiting dialog is kept in progresDilog because the ping branch
                    // changes its message and recallUpdatePing checks whether it is still showing.
                    progresDilog = CommonUtils.getProgressDialog(activity, "Your in queue...Please wait.");
                    basicPresenter.callUpdateQueueTime(queueId);
                } else {
                    CommonUtils.showToast(getContext(), triple.getSecond());
                }
            } else {
                CommonUtils.showToast(getContext(), result);
            }
        } else if (requestCode == 8) {
            if (isSuccess) {
                Triple<Boolean, String, String> triple = new Parse(getContext()).parseUpdatePingDetails(result);
                // A successful ping with a non-empty third value carries the conference id to
                // join. A successful ping with no id ends the wait with a failure toast, and an
                // unsuccessful parse means the customer is still waiting.
                if (triple.getFirst()) {
                    if (CommonUtils.isValidString(triple.getThird())) {
                        // Waits two seconds before it closes the dialog and joins. The runnable
                        // uses getActivity() at that moment rather than the cached field.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                CommonUtils.progress_dialog_hide(getActivity(), progresDilog);
                                CommonUtils.showToast(getActivity(), "Successfully joined, Please wait to connect");
                                callToJoinConf(triple.getThird());
                            }
                        }, 2000);
                    } else {
                        CommonUtils.progress_dialog_hide(activity, progresDilog);
                        CommonUtils.showToast(getContext(), "Failed to join shopping conference");
                    }
                } else {
                    // Shows the position from the ping reply, for example "Your in queue 3 ,
                    // Please wait...", then schedules the next ping.
                    progresDilog.setMessage("Your in queue " + triple.getSecond() + " , Please wait...");
                    recallUpdatePing();
                }
            } else {
                CommonUtils.progress_dialog_hide(activity, progresDilog);
                CommonUtils.showToast(getContext(), result);

            }
        }
    }

    /**
     * Hides the keyboard first so it does not stay over the details screen or the call flow that
     * follows.
     */
    @Override
    public void sendObject(Object object) {
        CommonUtils.hideKeyboard(activity);

        if (object instanceof Pair) {
            // The cast is unchecked, so the adapter must send a Pair whose second value is a
            // SuppliersListModule.
            selectedPair = (Pair<Boolean, SuppliersListModule>) object;
            if (!selectedPair.first) {
                startActivity(new Intent(activity, CustSupplierDetailsActivity.class).putExtra("suppliersListModule", selectedPair.second));
            } else {
                suppliersListModule = selectedPair.second;
                // When a running conference is brought back to the front, the click does nothing
                // further, so a second call is not started.
                if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
                    if (allPermissionsGranted()) {
                        requestForLocation();
                    } else {
                        // The launcher's callback restarts at requestForLocation once every
                        // permission is granted, so both routes reach the same next step.
                        requestPermissionLauncher.launch(LoginActivity.REQUIRED_PERMISSIONS);
                    }
                }
            }
        }
    }


    /**
     * Starts with first set to false, so addToQueue refuses to insert until requestForLocation has
     * stored a real fix.
     */
    Triple<Boolean, Double, Double> locationData = new Triple<Boolean, Double, Double>(false, 0.0, 0.0);

    private void requestForLocation() {
        // The dialog shown here is closed either by locationError or by supplierCallClick,
        // depending on whether a fix arrives.
        progresDilog = CommonUtils.showProgress(getActivity(), "Please wait connecting.");
        UserLocationManager.getUserLocationManager().getUserCurrentLocation(10, new HaltManagerCallback() {
            @Override
            public void onSuccess(SuccessData successData) {
                if (successData.getResponseObject() != null) {
                    Location location = (Location) successData.getResponseObject();
                    // A fix is rejected if either coordinate is exactly 0.0, as well as when it is
                    // null.
                    if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                        double lat = location.getLatitude();
                        double lng = location.getLongitude();
                        locationData = new Triple<Boolean, Double, Double>(true, lat, lng);
                        supplierCallClick();
                    } else {
                        locationError("Your location is not found, Please try again");
                    }
                } else {
                    locationError("Your location is not found, Please try again");
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                locationError(errorData.getErrorMessage());
            }
        }, 2, true);
    }

    /**
     * The shared failure path for the location callback. It shows the message and closes the
     * connecting dialog.
     */
    private void locationError(String error) {
        CommonUtils.showToast(getActivity(), error);
        CommonUtils.progress_dialog_hide(getActivity(), progresDilog);

    }

    /**
     * Checks whether all permissions in LoginActivity.REQUIRED_PERMISSIONS have been granted
     */
    private boolean allPermissionsGranted() {
        for (String permission : LoginActivity.REQUIRED_PERMISSIONS) {
            // Returns false at the first permission that is not granted, so one missing permission
            // is enough to trigger the request launcher.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void supplierCallClick() {
        CommonUtils.progress_dialog_hide(getActivity(), progresDilog);

        // A user who is not logged in must first verify a number in the dialog, whose result comes
        // back through isVerifiedCustomer. A logged-in user goes straight to the queue.
        if (!PreferenceHelper.getInstance().isUserLogin()) {
            VerifyCustomerNumberDialog newFragment = new VerifyCustomerNumberDialog(this);
            Bundle bundle = new Bundle();
            bundle.putSerializable("suppliersListModule", suppliersListModule);
            newFragment.show(getChildFragmentManager(), "VerifyCustomerNumberDialog");
        } else {
            addToQueue();
        }
    }


    @Override
    public void isVerifiedCustomer(boolean isVerified, String otp) {
        // A failed verification stops the flow without any message. On success the returned otp
        // replaces the field's initial value before the insert.
        if (!isVerified) return;
        this.otp = otp;
        addToQueue();
    }

    /**
     * Builds the insert request from the stored preferences, the selected supplier, the otp and
     * the saved location. The reply arrives in isSuccess under request code 7.
     */
    private void addToQueue() {
        progresDilog = CommonUtils.getProgressDialog(activity, "Adding to the queue...Please wait.");

        try {
            if (locationData.getFirst()) {
                JSONObject insertJson = new JSONObject();
                insertJson.put("customer_id", PreferenceHelper.getInstance().getCustomerId());
                insertJson.put("customer_phone", PreferenceHelper.getInstance().getUserPhoneNumber());
                insertJson.put("id", PreferenceHelper.getInstance().getUserId());
                insertJson.put("supplier_id", suppliersListModule.getId());
                insertJson.put("supplier_identity", suppliersListModule.getSupName());

                // The request is marked unverified only when the otp still equals the field's
                // initial value and the user is not logged in. Otherwise it is marked verified.
                if (otp.equalsIgnoreCase("123456") && !PreferenceHelper.getInstance().isUserLogin())
                    insertJson.put("isVerified", 0);
                else insertJson.put("isVerified", 1);
                insertJson.put("otp", otp);
                // Sends the coordinates as one "latitude,longitude" string, for example
                // "12.5,77.25".
                insertJson.put("latlng", String.valueOf(locationData.getSecond()) + "," + String.valueOf(locationData.getThird()));
                basicPresenter.callInsertCustomerIntoQueue(insertJson);
            } else {
                CommonUtils.progress_dialog_hide(getActivity(), progresDilog);
                CommonUtils.showToast(getContext(), "Your location is not found, Please try again");
            }

        } catch (JSONException e) {
            // A JSON error only closes the dialog, so the user gets no message and nothing is
            // sent.
            CommonUtils.progress_dialog_hide(getActivity(), progresDilog);

        }
    }

    /**
     * Registered while the field is initialized, because AndroidX requires launchers to be
     * registered before the fragment is created.
     */
    ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                boolean allAreGranted = true;
                // The flag becomes false if any permission is denied, while an empty result map
                // leaves it true.
                for (Boolean isGranted : result.values()) {
                    allAreGranted = allAreGranted && isGranted;
                }
                if (allAreGranted) {
                    requestForLocation();

                } else {
                    Toast.makeText(getContext(), "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                }
            });

    private void callToJoinConf(String conferenceId) {
        // Saves the shop name, customer id, queue id and phone number of the running order to
        // preferences before it starts the conference from this activity.
        if (!VideoConfManager.getVideoConfManager().isRunningVideoConfRestoredToFront()) {
            PreferenceHelper.getInstance().setRunningOrderingShopName(suppliersListModule.getSupName());
            PreferenceHelper.getInstance().setRunningShopCustomerID(PreferenceHelper.getInstance().getCustomerId());
            PreferenceHelper.getInstance().setRunningQueueId(queueId);
            PreferenceHelper.getInstance().setRunningCustomerNumber(PreferenceHelper.getInstance().getUserPhoneNumber());
            VideoConfManager.getVideoConfManager().startConferenceMeetFromActivity(activity, conferenceId);
        }
    }

    // Polls the queue position again while the waiting dialog is still shown
    private void recallUpdatePing() {

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Polling stops once the waiting dialog has been closed by a join, a failure or
                // the user. The same check also keeps a late callback from pinging after the wait
                // has ended.
                if (progresDilog != null && progresDilog.isShowing()) {
                    basicPresenter.callUpdateQueueTime(queueId);
                }
            }
        }, RECALL_TIME);

    }
}
