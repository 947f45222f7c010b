/*
 * Shows a supplier's customer queue in a bottom sheet over a front-camera preview, and lets the
 * supplier start a video conference with a queued customer. onResume checks the required
 * permissions, sets up the preview and registers for queue updates. It then asks BasicPresenter
 * either to report a stored running call (request 18) or to fetch the queue (request 10), and
 * every answer comes back through isSuccess, keyed by request type. A queue answer rebuilds the
 * list and, while the fragment is resumed, schedules another fetch 15 seconds later. Tapping a
 * customer with the call flag set runs a token request (17), then a queue-entry update (11), then
 * stores the customer as the running call and starts the conference, with the sheet hidden behind
 * a connecting message meanwhile.
 */
package com.talladex.mshop.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.ObjectViewClickListener;
import com.talladex.mshop.interfaces.UpdateCustomersQueueListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.model.CustomersQueueListModel;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.ui.actvities.DialTMMeetConfigActivity;
import com.talladex.mshop.ui.actvities.LoginActivity;
import com.talladex.mshop.ui.actvities.SupCustomerDetailsActivity;
import com.talladex.mshop.ui.adapter.CustomersQueueListAdapter;
import com.talladex.mshop.ui.home.HomeViewModel;
import com.talladex.mshop.ui.slideshow.SlideshowViewModel;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.cooltechworks.views.shimmer.ShimmerRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the presenter's BasicListener for network results, the adapter's click listener,
 * AppController's queue-update listener and the preview surface's callback, so all of these call
 * back into this one instance and share its fields.
 */
public class SupplierMainFragment extends Fragment implements ObjectViewClickListener, BasicListener, UpdateCustomersQueueListener, SurfaceHolder.Callback
{

    /**
     * Created in onCreate with this fragment as its listener; every network call in this class
     * goes through it.
     */
    BasicPresenter basicPresenter;

    /**
     * Delay between queue polls in milliseconds: 15 * 1000 = 15000, so 15 seconds.
     */
    private static final long RECALL_TIME = 15 * 1000;
    private String TAG = getClass().getSimpleName();
    /**
     * Unfiltered queue from the last successful fetch; isSuccess replaces it with a new list
     * instead of clearing it, and setRv builds the shown list from it.
     */
    private ArrayList<CustomersQueueListModel> customersQueueListModels = new ArrayList<>();
    private Context context;
    private Bundle bundle;
    private String selectedCompanyId = "";
    /**
     * Filter text for setRv; while it is empty, every stored entry is shown.
     */
    private String queryText = "";
    private CustomersQueueListAdapter customersQueueListAdapter;
    /**
     * Keeps the empty-queue toast from repeating on each 15-second poll; reset when a fetch
     * returns a valid list.
     */
    boolean isAlreadyShownAlert;
    private TextView no_orders_tv;
    private ProgressDialog progressDialog;
    private String tokenId = "";

    LinearLayout maiSearchSupplierLayout;
    TextView connectingTv;
    private Animation shake;
    private boolean flashmode = false;

    /**
     * Set in onPause and cleared in onResume; while set, no new poll is scheduled and no
     * empty-queue toast is shown.
     */
    boolean isOnPause;
    private boolean isPermissionsDenied;
    /**
     * Records which step asked for permissions, so the launcher result can decide whether to go on
     * with a token request.
     */
    private int permissionsRequestCode;

    //Cameara Initialization
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reopens the camera only when a
     * surface already exists, otherwise surfaceCreated opens it.
     */
    private boolean isSurfaceCreated;
    private int cameraId;
    private int rotation;

    private CameraManager cameraManager;
    private CameraDevice cameraDevice;
    private CameraCaptureSession cameraCaptureSession; //just for camera 2
    private CaptureRequest.Builder captureRequestBuilder; //just for camera 2
    private Activity activity;

    private PreferenceHelper preferenceHelper;
    /**
     * Queue entry the supplier tapped to call; it is read again when the token and queue-update
     * answers arrive, so it must be set before callRequestToken runs.
     */
    CustomersQueueListModel selectedCustQueueModel;
    /**
     * Pair from the adapter: first says whether the tap asks for a call, second is the entry.
     */
    Pair<Boolean, CustomersQueueListModel> selectedPair;


    /**
     * Registered in a field initializer because an AndroidX result launcher must be registered
     * before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> permissionsLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            results -> {
                // Starts true and turns false on any denied permission; an empty result map counts
                // as all granted.
                boolean areAllGranted = true;
                for (boolean granted : results.values()) {
                    if (!granted) areAllGranted = false;
                }

                // This path always goes to the camera setup; a request made by a tap on a customer
                // also goes on with that call.
                if (areAllGranted) {
                    // Permission is granted. Continue the action or workflow in your app.

                    initCameraViews(this.root);
                    if (permissionsRequestCode == this.REQUEST_CODE_FROM_SELECTION_PERMISSIONS)
                        callRequestToken();

                } else {
                    // onResume, which follows the permission screen, does not ask again.
                    isPermissionsDenied = true;
                    Toast.makeText(getActivity(), "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                }
            });


    private SlideshowViewModel slideshowViewModel;
    private HomeViewModel homeViewModel;
    /**
     * Request code for the check made at resume; only the camera setup follows a grant.
     */
    private int REQUEST_CODE_PERMISSIONS = 10;
    /**
     * Request code for a check started by tapping a customer; a token request follows a grant.
     */
    private int REQUEST_CODE_FROM_SELECTION_PERMISSIONS = 11;
    View root;
    private ShimmerRecyclerView shimmerRecyclerSuppliers;
    BottomSheetBehavior sheetBehavior;
    LinearLayout headerView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        context = getContext();
        VideoConfManager.getVideoConfManager().initializeManager();

        // Kept for the adapter, keyboard hiding and the cast to MShopMainActivity.
        activity = getActivity();
        preferenceHelper = PreferenceHelper.getInstance();
        basicPresenter =  new BasicPresenter(getContext(), this);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the search action on this screen and shows today's total in the amount action's
        // custom view; tapping the total opens the order details in the main activity.
        MenuItem item = menu.findItem(R.id.action_search);
        item.setVisible(false);
        MenuItem orderDetailsBtn = menu.findItem(R.id.action_amount);
        AppCompatTextView totalAmount = orderDetailsBtn.getActionView().findViewById(R.id.totalAmount);
        // Reads a static total from MShopMainActivity when the menu is built, so the text changes
        // only when the menu is built again.
        totalAmount.setText("Today: ₹"+MShopMainActivity.todayTotalAmount);
        totalAmount.setOnClickListener(view -> {
            ((MShopMainActivity) activity).gotoOrderDetails();
        });
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Reports the amount action as handled so nothing else acts on it; any other item returns
        // false and is left to other handlers.
        return item.getItemId() == R.id.action_amount;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Only inflates and wires views; camera setup waits for onResume, once permissions are
            // known.
            root = inflater.inflate(R.layout.fragment_supplier_main, container, false);
            connectingTv = root.findViewById(R.id.connectingTv);
            initializeBottomViews(root);
            return root;


    }

    /**
     * Finds the list views and the bottom-sheet behavior; the list shows shimmer placeholders
     * until setRv or showNoCustomers hides them after the first answer.
     */
    private void initializeBottomViews(View root) {
        LinearLayout bottomSheet = root.findViewById(R.id.bottom_sheet);
        shimmerRecyclerSuppliers = root.findViewById(R.id.shimmerRecyclerSuppliers);
        no_orders_tv = root.findViewById(R.id.no_orders_tv);

        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        headerView = root.findViewById(R.id.header_view);

        shimmerRecyclerSuppliers.showShimmerAdapter();
    }


    /**
     * Hides the placeholders, then filters the stored queue into a fresh list and hands it to
     * setCustomersQueueAdapter.
     */
    private void setRv() {

        shimmerRecyclerSuppliers.hideShimmerAdapter();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        shimmerRecyclerSuppliers.setLayoutManager(linearLayoutManager);


        ArrayList<CustomersQueueListModel> searchList = new ArrayList<>();
        if (customersQueueListModels != null) {
            for (CustomersQueueListModel customersQueueListModel : customersQueueListModels) {
                // With a query, an entry is dropped only when each of its four fields is present
                // and none of them contains the query; a missing or empty field keeps the entry.
                // Example: query "ra vi" keeps a customer named "Ravi Kumar", since both become
                // "ravi" and "ravikumar" once spaces are removed and case lowered.
                if (!queryText.equalsIgnoreCase("")) {
                    if (searchQuery(customersQueueListModel.getCustomerName()) &&
                            searchQuery(customersQueueListModel.getCustomerAdress()) &&
                            searchQuery(customersQueueListModel.getCustomerMail()) &&
                            searchQuery(customersQueueListModel.getCustomerPhone().toString())) {
                        continue;
                    } else {
                        searchList.add(customersQueueListModel);
                    }
                } else {
                    searchList.add(customersQueueListModel);
                }
            }

        }

        setCustomersQueueAdapter(searchList);
    }

    /**
     * Builds a new adapter on each call, with this fragment as its click listener; a null or empty
     * list shows the empty-state text instead.
     */
    private void setCustomersQueueAdapter(ArrayList<CustomersQueueListModel> searchList) {

        if (searchList != null && searchList.size() > 0) {
            shimmerRecyclerSuppliers.setVisibility(View.VISIBLE);
            no_orders_tv.setVisibility(View.GONE);
            shimmerRecyclerSuppliers.setLayoutManager(new LinearLayoutManager(context));
            customersQueueListAdapter = new CustomersQueueListAdapter(activity, searchList, this);

            shimmerRecyclerSuppliers.setAdapter(customersQueueListAdapter);
            customersQueueListAdapter.notifyDataSetChanged();

        } else {
            showNoCustomers();
        }

    }

    /**
     * Hides the list and shows the empty-state text every time, but shows the toast only once
     * until isAlreadyShownAlert is reset, and never while paused.
     */
    private void showNoCustomers() {
        shimmerRecyclerSuppliers.hideShimmerAdapter();
        shimmerRecyclerSuppliers.setVisibility(View.GONE);
        no_orders_tv.setVisibility(View.VISIBLE);
        no_orders_tv.setText(Html.fromHtml(getString(R.string.customers_are_not_available)));
        if(!isAlreadyShownAlert && !isOnPause){
            isAlreadyShownAlert = true;
            CommonUtils.showToast(getActivity(), getString(R.string.customers_are_not_available));
        }
    }

    // True when the value is present but does not contain the query text
    private boolean searchQuery(String query) {
        return query != null && !query.isEmpty() && !query.toLowerCase().replaceAll(" ", "").contains(queryText.replaceAll(" ", "").toLowerCase());
    }

    /**
     * requestCode is kept for the launcher's result, which goes on with the step that asked.
     */
    private void requestPermissionsIfNeeded(String[] permissions, int requestCode) {
        // When everything is already granted, this only sets up the preview and does not run the
        // step that asked; sendObject therefore checks permissions itself before calling here.
        if (allPermissionsGranted()) {
           initCameraViews(root);
        } else {
            permissionsRequestCode = requestCode;
            permissionsLauncher.launch(permissions);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        isOnPause = false;

        // Each resume sets up the preview again; when permissions are missing and were not denied
        // before, the request goes out and its result sets up the preview later.
        if (allPermissionsGranted()) {
            CommonUtils.logMessage(TAG, "all permissions granted");
            initCameraViews(root);
            // A surface kept through the pause gets no new surfaceCreated, so the camera that
            // onPause released is opened again here.
            if (isSurfaceCreated)
                openCamera(cameraId);
        } else if (!isPermissionsDenied) {
            requestPermissionsIfNeeded(LoginActivity.REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
        }

        // A hideable sheet means a connect attempt hid it; coming back to the screen restores it
        // and drops the connecting text.
        if(sheetBehavior.isHideable()){
            sheetBehavior.setHideable(false);
            //Move sheet up
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            connectingTv.setVisibility(View.GONE);
        }
        // Queue updates from AppController are delivered only between here and onPause.
        AppController.getInstance().registerUpdateCustomersQueueListener(this);
        // The list stays hidden until the queue answer arrives and setRv or showNoCustomers
        // decides what to show.
        shimmerRecyclerSuppliers.setVisibility(View.GONE);
        // A stored running queue id with no conference running is reported first (request 18), and
        // that answer then fetches the queue; otherwise the queue is fetched at once (request 10).
        if(!DialTMMeetConfigActivity.isRunningVideoConfig() && CommonUtils.isValidString(PreferenceHelper.getInstance().getRunningQueueId())) {
            basicPresenter.callForUpdateCallStatus(preferenceHelper.getRunningQueueId());
        } else {
            basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
        }
        // Needs the host to be MShopMainActivity; its order list is refreshed on each resume.
        MShopMainActivity mainActivity = (MShopMainActivity) this.activity;
        if(mainActivity != null){
            mainActivity.callOrderList();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops AppController from delivering queue updates while away.
        AppController.getInstance().unregisterUpdateCustomersQueueListener();
        isOnPause = true;
        // Frees the camera for a conference or another app while away; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void isSuccess(int requestType, boolean success, String networkResponse) {
        // The call-status result is not checked: the running queue id is cleared and the queue
        // fetched either way.
        if(requestType == 18) { // update call status
            PreferenceHelper.getInstance().setRunningQueueId("");
            basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
        } else if (requestType == 10) { // supplier queue data
            // The answer can arrive after the fragment lost its activity; returning here also
            // skips scheduling the next poll, so polling stops.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;

            } else {
                if (success) {
                    Pair<Boolean, ArrayList<CustomersQueueListModel>> customersListModelPair = new Parse(getContext()).parseCustomersQueueList(networkResponse);
                    // first is the parser's success flag; when it is false the stored list is left
                    // as it was and only the empty state is shown.
                    if (customersListModelPair.first) {
                        int previoussize = customersQueueListModels.size();
                        int newSize = customersListModelPair.second.size();
                        // A new list replaces the old one, so entries gone on the server
                        // disappear; when second is not a valid object the list stays empty and
                        // setRv shows the empty state.
                        customersQueueListModels = new ArrayList<>();
                        if (CommonUtils.isValidObject(customersListModelPair.second)) {
                            isAlreadyShownAlert = false;
                            customersQueueListModels.addAll(customersListModelPair.second);
                        }
                        setRv();
                    } else {
                        showNoCustomers();
                    }
                } else {
                    showNoCustomers();
                }
                // Each queue answer while resumed, successful or not, schedules exactly one more
                // fetch, which keeps the 15-second refresh loop going.
                if(!isOnPause){
                    recallUpdatePing();
                }
            }
        } else if (requestType == 17) { // issue token
            // The dialog is hidden whatever the result; on any failure the sheet that
            // callRequestToken hid is brought back.
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (success) {
                Pair<Boolean, String> tokenPair = new Parse(getContext()).parseIssueToken(networkResponse);
                if (tokenPair.first) {
                    // Kept for the conference start in the request 11 answer.
                    tokenId = tokenPair.second;
                    // Marks the tapped entry on the server; its answer arrives as request type 11.
                    basicPresenter.callUpdateQueueData(selectedCustQueueModel.getId().toString());
                } else {
                    connectingTv.setVisibility(View.GONE);
                    sheetBehavior.setHideable(false);
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    connectingTv.setVisibility(View.GONE);
                    CommonUtils.showToast(getContext(), getString(R.string.failed_to_connect_customer));
                }
            } else {
                connectingTv.setVisibility(View.GONE);
                sheetBehavior.setHideable(false);
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                connectingTv.setVisibility(View.GONE);
                CommonUtils.showToast(getContext(), getString(R.string.failed_to_connect_customer));
            }
        } else if(requestType == 11){ // update selected queue entry
            // The sheet comes back whether or not the update worked.
            sheetBehavior.setHideable(false);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            connectingTv.setVisibility(View.GONE);
            if(success){
                // Stores the supplier name and the tapped customer as the running call; the stored
                // queue id is what onResume later reports through request 18 once no conference is
                // running.
                PreferenceHelper.getInstance().setRunningOrderingShopName(preferenceHelper.getSupName());
                PreferenceHelper.getInstance().setRunningShopCustomerID(selectedCustQueueModel.getCustomerId().toString());
                PreferenceHelper.getInstance().setRunningCustomerNumber(selectedCustQueueModel.getCustomerPhone());
                PreferenceHelper.getInstance().setRunningCustomerName(selectedCustQueueModel.getCustomerName());
                PreferenceHelper.getInstance().setRunningCustomerAddress(selectedCustQueueModel.getAddress());
                PreferenceHelper.getInstance().setRunningQueueId(selectedCustQueueModel.getId().toString());

                // The channel comes from the pair's entry, the same object as
                // selectedCustQueueModel, and the token from the request 17 answer.
                VideoConfManager.getVideoConfManager().startConferenceMeet(getActivity(), selectedPair.second.getChannelid(), tokenId);
            } else {
                CommonUtils.showToast(getContext(), getString(R.string.failed_to_connect_customer));
            }
        }

    }


    @Override
    public void sendObject(Object object) {
            CommonUtils.hideKeyboard(activity);
            // Only Pair objects are handled; with first false the tap opens the customer details,
            // with first true it starts a call.
            if (object instanceof Pair) {
                selectedPair = (Pair<Boolean, CustomersQueueListModel>) object;
                if (!selectedPair.first) {
                    startActivity(new Intent(getActivity(), SupCustomerDetailsActivity.class)
                            .putExtra("suppliersListModule", selectedPair.second));

                } else {

                    // Stored before the permission check so that the launcher result can go on
                    // with callRequestToken.
                    selectedCustQueueModel = selectedPair.second;

                    if (allPermissionsGranted()) {
                        callRequestToken();
                    } else {
                        requestPermissionsIfNeeded(LoginActivity.REQUIRED_PERMISSIONS, REQUEST_CODE_FROM_SELECTION_PERMISSIONS);
                    }

                }
            }

    }
    /**
     * Handles the older permission callback with the same two request codes; a denial here shows
     * the toast but does not set isPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                initCameraViews(root);
            } else {
                Toast.makeText(
                        getActivity(),
                        "Permissions not granted by the user.",
                        Toast.LENGTH_SHORT
                ).show();

            }
        }else if (requestCode == REQUEST_CODE_FROM_SELECTION_PERMISSIONS) {
            if (allPermissionsGranted()) {
                callRequestToken();
            } else {
                Toast.makeText(
                        getActivity(),
                        "Permissions not granted by the user.",
                        Toast.LENGTH_SHORT
                ).show();

            }
        }
    }

    /**
     * Checks each permission in LoginActivity.REQUIRED_PERMISSIONS and stops at the first one not
     * granted; it needs an attached activity.
     */
    private boolean allPermissionsGranted() {
        for (String permission : LoginActivity.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(
                    getActivity(), permission) != PackageManager.PERMISSION_GRANTED
            ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the token request from the tapped entry and the stored supplier details, hides the
     * sheet behind the connecting text, and sends it; the answer returns as request type 17. Needs
     * selectedCustQueueModel to be set first.
     */
    private void callRequestToken(){
        try {
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("aud", 1);
            jsonRequest.put("group", "");
            jsonRequest.put("room", selectedCustQueueModel.getChannelid());
            jsonRequest.put("webhookurl", "http://localhost:9191/api/addmeetingchatlogsdetails");

            JSONObject jsonUser = new JSONObject();
            jsonUser.put("avatar", "");
            jsonUser.put("email", preferenceHelper.getUserEmailId());
            // The id sent for the user is the queue entry id, not the customer id.
            jsonUser.put("id", selectedCustQueueModel.getId());
            jsonUser.put("isscheduled", true);
            // Falls back to "Supplier" when no valid supplier name is stored.
            jsonUser.put("name", CommonUtils.isValidValueOrDefinedString(preferenceHelper.getSupName(), "Supplier"));
            jsonUser.put("orgid", "322");
            jsonRequest.put("user", jsonUser);
            connectingTv.setVisibility(View.VISIBLE);
            connectingTv.setText("Connecting to customer... Please wait");
            // STATE_HIDDEN needs a hideable sheet; onResume and the token and update answers set
            // it back to not hideable.
            sheetBehavior.setHideable(true);
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            basicPresenter.callIssueTokeWebHook(jsonRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            // Every put comes before the sheet is hidden, so on a JSON error nothing is sent and
            // only the sheet needs restoring.
            sheetBehavior.setHideable(false);
            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Posts one delayed fetch on the current thread's looper; the runnable does not check
     * isOnPause, so a fetch scheduled before a pause still runs, but its answer schedules no
     * further fetch.
     */
    private void recallUpdatePing(){
        new Handler().postDelayed(() -> {

            // Skipped when no valid supplier id is stored, which also ends the polling loop.
            if(CommonUtils.isValidString(preferenceHelper.getSupId())){
                basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
            }

        }, RECALL_TIME);
    }

    @Override
    public void updateCustomersQueue() {
        basicPresenter.callGetSupplierQueueData(preferenceHelper.getSupId());
    }

    //Camera Initializations
    private void initCameraViews(View root) {
        // Runs on each resume and after each grant: shows the preview surface, selects the front
        // camera and listens for surface events; the camera itself opens in surfaceCreated or,
        // after a pause, in onResume.
        surfaceView = root.findViewById(R.id.surfaceView);
        surfaceView.setVisibility(View.VISIBLE);
        cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

        //keep the screen on while the camera preview is shown
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);





    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Recording the surface lets onResume reopen the camera after a pause while this surface
        // lives.
        isSurfaceCreated = true;
        if (!openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            Log.d("Camera info", "error to open camera");
        }
    }

    /**
     * Releases any held camera first so only one is open, then opens by id; if Camera.open throws,
     * camera stays null and false is returned. True is returned only after the preview has
     * started.
     */
    private boolean openCamera(int id) {
        boolean result = false;
        cameraId = id;
        releaseCamera();
        try
        {
            camera = Camera.open(cameraId);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        if (camera != null) {
            try {
                setUpCamera(camera);
                camera.setErrorCallback(new Camera.ErrorCallback() {
                    @Override
                    public void onError(int error, Camera camera) {

                    }
                });
                // The preview needs the holder's surface, so this runs only once the surface
                // exists; an IOException here releases the camera and returns false.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
                releaseCamera();
            }
        }
        return result;
    }

    /**
     * Turns the display rotation into the preview orientation for the chosen camera, then sets
     * continuous focus when supported and the same angle as the picture rotation.
     */
    private void setUpCamera(Camera c) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        rotation = getActivity().getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Front camera: add the angles, then mirror. E.g. orientation 270 with the display at 0
        // gives 270, then (360 - 270) % 360 = 90. Back camera: orientation 90 with the display at
        // 90 gives (90 - 90 + 360) % 360 = 0; the added 360 keeps the result non-negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            rotation = (360 - rotation) % 360;
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
        }
        c.setDisplayOrientation(rotation);
        Camera.Parameters params = c.getParameters();

        showFlashButton(params);

        List<String> focusModes = params.getSupportedFocusModes();
        // Continuous focus is set only when the camera lists it; otherwise the default mode stays.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        params.setRotation(rotation);
        c.setParameters(params);
    }

    private void showFlashButton(Camera.Parameters params) {
        boolean hasFlash = getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (hasFlash && params.getFlashMode()!= null && params.getSupportedFlashModes()!=null && params.getSupportedFocusModes().size() > 1) {

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that onResume does not open the camera without a surface.
        isSurfaceCreated = false;
        releaseCamera();
    }
    /**
     * Does nothing when no camera is held; clears the callbacks and stops the preview before
     * release, and sets camera to null even if a step throws, so openCamera can try again.
     */
    private void releaseCamera() {
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.setErrorCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("error", e.toString());
            camera = null;
        }

    }


}
