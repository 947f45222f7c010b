/*
 * Presents a bottom-sheet form for a new order: customer name, mobile, email, address, amount and
 * description. A tap on the insert button runs a chain of gates. Location must be on, or a
 * settings resolution is offered. Both location permissions must be granted, or they are
 * requested. The form must then validate. After that a progress dialog opens and a location fix is
 * fetched, with one retry on error. The fix leads to a guest-details update, whose reply under
 * request code 27 triggers the order insert, whose reply arrives under code 12. A successful
 * insert sends a payment object with the returned order number to the listener and closes the
 * sheet. The fields locationData and progressDialog carry state across these asynchronous steps.
 */
package com.talladex.mshop.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.talladex.mshop.R;
import com.talladex.mshop.app.AppController;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.interfaces.HaltManagerCallback;
import com.talladex.mshop.interfaces.OrderInsertedClickListener;
import com.talladex.mshop.manager.UserLocationManager;
import com.talladex.mshop.model.ErrorData;
import com.talladex.mshop.model.SuccessData;
import com.talladex.mshop.network.LocationUtils;
import com.talladex.mshop.parse.Parse;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.PreferenceHelper;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import kotlin.Triple;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BasicListener so that isSuccess can receive the presenter's replies; isSuccess tells
 * the guest-details and order-insert replies apart by request code.
 */
public class OrderDetailsDialogFragment extends BottomSheetDialogFragment implements BasicListener {
    private BottomSheetBehavior mBehavior;
    /**
     * Time of the last accepted insert tap. A tap closer than CLICK_DELAY to it is dropped: with
     * an accepted tap at 5000 ms, a tap at 5600 ms is ignored (600 < 1000) and one at 6000 ms goes
     * through.
     */
    private long lastClickTime = 0;
    private static final int CLICK_DELAY = 1000;//in milliseconds
    BasicPresenter basicPresenter;
    ProgressDialog progressDialog;
    AppCompatEditText orderCustName, orderMobile, orderCustMail, orderCustAddress, editTextOrderDescription, editTextOrderAmount;
    JSONObject orderedJsonObjDetails, makePayObj;
    OrderInsertedClickListener orderInsertedClickListener;
    String orderNumber;
    private static final int REQUEST_CODE_CHECK_SETTINGS = 14;
    /**
     * Matched against the code in onRequestPermissionsResult, so the location fetch starts only
     * for this sheet's own permission request.
     */
    private int REQUEST_CODE_PERMISSIONS = 12;
    public static final String[] REQUIRED_LOCATION_PERMISSIONS =
            new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The first value turns true once a usable fix is stored, and the second and third hold
     * latitude and longitude. continueToPayOrder sends those two as the order's "address", so the
     * fix must be stored before the insert payload is built.
     */
    Triple<Boolean, Double, Double> locationData = new Triple<>(false, 0.0, 0.0);
    /**
     * Set while the single retry of a failed location fetch is in flight; both outcomes of the
     * fetch reset it.
     */
    private boolean isRetryingLocation;

    /**
     * Used by the system when it recreates the sheet; onCreate then takes the hosting activity as
     * listener.
     */
    public OrderDetailsDialogFragment() {
    }

    /**
     * Takes the listener that is told about a successfully inserted order.
     */
    public OrderDetailsDialogFragment(OrderInsertedClickListener orderInsertedClickListener) {
        this.orderInsertedClickListener = orderInsertedClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Falls back to the hosting activity only when no listener was passed in, as with the
        // no-argument constructor. The cast throws ClassCastException if that activity does not
        // implement OrderInsertedClickListener.
        if (orderInsertedClickListener == null)
            orderInsertedClickListener = (OrderInsertedClickListener) getActivity();
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Built in onCreate, before onCreateDialog wires any buttons, so that a tap always finds
        // the presenter ready; this fragment is passed as the listener.
        basicPresenter = new BasicPresenter(getActivity(), this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.layout_order_bottom_sheet, null);
        orderMobile = contentView.findViewById(R.id.orderMobile);
        orderCustMail = contentView.findViewById(R.id.orderCustMail);
        orderCustAddress = contentView.findViewById(R.id.orderCustAddress);
        contentView.findViewById(R.id.removeDialogIv).setOnClickListener(v -> dismiss());
        // The keyboard is hidden even for taps that the debounce below then drops.
        contentView.findViewById(R.id.onOrderInsertClick).setOnClickListener((View v) -> {
            hideKeyboard(getActivity());
            long currentClickTime = System.currentTimeMillis();
            // Measures against a second clock reading rather than currentClickTime; on the path
            // that is kept, the stored time is the earlier reading.
            if ((System.currentTimeMillis() - lastClickTime) < CLICK_DELAY) {
                return;
            }
            lastClickTime = currentClickTime;
            checkForLocationToContinueAddOrder();
        });
        orderCustName = contentView.findViewById(R.id.orderCustName);
        editTextOrderDescription = contentView.findViewById(R.id.editTextOrderDescription);
        editTextOrderAmount = contentView.findViewById(R.id.editTextOrderAmount);
        // The stored address and name prefill their fields only when CommonUtils.isValidProfileId
        // accepts the stored value; otherwise the fields stay empty.
        if (CommonUtils.isValidProfileId(PreferenceHelper.getInstance().getRunningCustomerAddress())) {
            orderCustAddress.setText(PreferenceHelper.getInstance().getRunningCustomerAddress());
        }

        if (CommonUtils.isValidProfileId(PreferenceHelper.getInstance().getRunningCustomerName())) {
            orderCustName.setText(PreferenceHelper.getInstance().getRunningCustomerName());
        }

        // The stored number is skipped both when invalid and when it equals "-1".
        if (CommonUtils.isValidString(PreferenceHelper.getInstance().getRunningCustomerNumber()) && !PreferenceHelper.getInstance().getRunningCustomerNumber().equalsIgnoreCase("-1")) {
            orderMobile.setText(CommonUtils.isValidValueOrDefinedString(PreferenceHelper.getInstance().getRunningCustomerNumber(), ""));
        }

        contentView.setBackgroundColor(getContext().getColor(android.R.color.transparent));
        bottomSheetDialog.setContentView(contentView);
        // The parent view exists only after setContentView, so the behaviour can be fetched only
        // at this point; onStart later uses it to expand the sheet.
        mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        // The navigation-bar background layering is applied only on API 27 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {

            setWhiteNavigationBar(bottomSheetDialog);
        }
        // Resizes the window for the keyboard so that the lower fields and the insert button stay
        // reachable while typing.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return bottomSheetDialog;
    }

    /**
     * Gates are checked in this order: location enabled, then permissions, then form validity.
     * Only when all three pass does the progress dialog open and the fetch start. This method is
     * re-entered after a satisfied settings check and after a settings resolution that returns
     * RESULT_OK.
     */
    private void checkForLocationToContinueAddOrder() {
        if (LocationUtils.isLocationEnabled(AppController.getContext())) {
            if (allPermissionsGranted()) {
                if (isValidOrderDetails()) {
                    progressDialog = CommonUtils.showProgress(getActivity(), "Order placing. Please wait.");
                    requestForLocation();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), REQUIRED_LOCATION_PERMISSIONS, REQUEST_CODE_PERMISSIONS);
            }
        } else {
            enableLocationSettings();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Your GPS seems to be disabled, Please enable it?").setCancelable(false).setPositiveButton("Yes",
                (dialog, id) -> {
                    startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                    dialog.dismiss();
                }).setNegativeButton("No", (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the location manager for a location on every resume of the sheet, apart from any
        // order tap.
        UserLocationManager.getUserLocationManager().callGetLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                progressDialog = CommonUtils.showProgress(getActivity(), "Order placing. Please wait.");
                requestForLocation();
            } else {
                Toast.makeText(getActivity(), "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false at the first missing permission, so fine and coarse location must both be
     * granted.
     */
    private boolean allPermissionsGranted() {

        for (String permission : REQUIRED_LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestForLocation() {
        // The location manager reports back through this callback; an error is retried once by
        // calling this method again.
        UserLocationManager.getUserLocationManager().getUserCurrentLocation(10, new HaltManagerCallback() {
            @Override
            public void onSuccess(SuccessData successData) {
                // A later order attempt gets its own retry.
                isRetryingLocation = false;
                if (successData.getResponseObject() != null) {
                    Location userLocation = (Location) successData.getResponseObject();
                    // A missing fix and a fix with latitude or longitude exactly 0.0 are both
                    // rejected with the same toast, and no order call is made.
                    if (userLocation != null && userLocation.getLatitude() != 0.0 && userLocation.getLongitude() != 0.0) {
                        double latitude = userLocation.getLatitude();
                        double longitude = userLocation.getLongitude();
                        Log.d("location", latitude + "," + longitude);
                        // Stored before orderPlace so that the insert payload built after the
                        // guest update carries these coordinates.
                        locationData = new Triple<>(true, latitude, longitude);
                        orderPlace();
                    } else {
                        locationError("Your location is not found, Please try again to add order");
                    }
                } else {
                    locationError("Your location is not found, Please try again to add order");
                }
            }

            @Override
            public void onError(ErrorData errorData) {
                // Retry once before reporting the error
                if (!isRetryingLocation) {
                    isRetryingLocation = true;
                    CommonUtils.logMessage("isRetryingLocation", String.valueOf(isRetryingLocation));
                    requestForLocation();
                } else {
                    isRetryingLocation = false;
                    locationError(errorData.getErrorMessage());
                }
            }
        }, 2, true);

    }

    /**
     * Ends an order attempt that failed on location: the progress dialog opened before the fetch
     * is closed, then the message is shown.
     */
    private void locationError(String msg) {
        CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
        CommonUtils.showToast(getContext(), msg);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mBehavior was set in onCreateDialog, which runs before onStart, so the sheet always
        // opens fully expanded instead of peeking.
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Layer 0 is an empty gradient that adds nothing. Layer 1 is white and inset from the top by
     * the display height from getMetrics, so it paints only below that height. For example, with
     * heightPixels 2000 the white starts at y = 2000, which is the area under the navigation bar
     * when the window reaches beneath it.
     */
    private void setWhiteNavigationBar(@NonNull Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            GradientDrawable dimDrawable = new GradientDrawable();

            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.WHITE);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};

            LayerDrawable windowBackground = new LayerDrawable(layers);
            windowBackground.setLayerInsetTop(1, metrics.heightPixels);

            window.setBackgroundDrawable(windowBackground);
        }
    }

    /**
     * First step of the order calls. It sends the running shop customer id plus the form values,
     * with "n/a" given as the fallback for email and address. isSuccess handles request code 27 by
     * parsing a customer-details reply and then calling continueToPayOrder.
     */
    private void orderPlace() {
        basicPresenter.callUpdateGuestUserdetails(PreferenceHelper.getInstance().getRunningShopCustomerID(), orderCustName.getEditableText().toString(),
                CommonUtils.isValidValueOrDefinedString(orderCustMail.getEditableText().toString(), "n/a")
                , orderMobile.getEditableText().toString(), CommonUtils.isValidValueOrDefinedString(orderCustAddress.getEditableText().toString(), "n/a"));
    }

    /**
     * Does nothing when the activity is null or finishing, since there is then no window whose
     * keyboard could be hidden.
     */
    public static void hideKeyboard(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Second order call, reached only after a successful guest-details reply. It builds the insert
     * payload from preferences, the form and locationData. The address is "latitude,longitude",
     * for example "12.5,77.6". The progress dialog stays open until the code 12 reply, and is
     * closed here only if building the JSON fails.
     */
    private void continueToPayOrder() {
        try {
            orderedJsonObjDetails = new JSONObject();
            orderedJsonObjDetails.put("cus_id", PreferenceHelper.getInstance().getRunningShopCustomerID());
            orderedJsonObjDetails.put("sup_id", PreferenceHelper.getInstance().getSupId());
            orderedJsonObjDetails.put("total_amount", editTextOrderAmount.getEditableText().toString());
            orderedJsonObjDetails.put("order_description", editTextOrderDescription.getEditableText().toString());
            orderedJsonObjDetails.put("created_by", PreferenceHelper.getInstance().getSupName());
            orderedJsonObjDetails.put("phoneNumber", orderMobile.getEditableText().toString());
            orderedJsonObjDetails.put("meetingid", PreferenceHelper.getInstance().getRunningMeetingId());
            orderedJsonObjDetails.put("address", locationData.getSecond() + "," + locationData.getThird());
            basicPresenter.callInsertOrderDetails(orderedJsonObjDetails);
        } catch (JSONException e) {
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            e.printStackTrace();
        }
    }

    /**
     * Clears earlier errors, then checks the fields in this order: name, mobile, email, amount,
     * description. It stops at the first failure, so only one field shows an error at a time.
     * Email is optional, but a non-blank email must pass isValidMail. Address is never checked.
     */
    private boolean isValidOrderDetails() {
        editTextOrderAmount.setError(null);
        editTextOrderDescription.setError(null);
        orderCustName.setError(null);
        orderMobile.setError(null);
        orderCustMail.setError(null);
        if (!CommonUtils.isValidString(orderCustName.getEditableText().toString())) {
            orderCustName.setError(getString(R.string.enter_customer_name1));
            return false;
        }
        if (!CommonUtils.isValidString(orderMobile.getEditableText().toString())) {
            orderMobile.setError(getString(R.string.enter_phone_number));
            return false;
        }
        if (CommonUtils.isValidString(orderCustMail.getEditableText().toString())) {
            if (!CommonUtils.isValidMail(orderCustMail.getEditableText().toString())) {
                orderCustMail.setError(getString(R.string.enter_email));
                return false;
            }
        }
        if (!CommonUtils.isValidString(editTextOrderAmount.getEditableText().toString())) {
            editTextOrderAmount.setError(getString(R.string.enter_order_amount));
            return false;
        }
        if (!CommonUtils.isValidString(editTextOrderDescription.getEditableText().toString())) {
            editTextOrderDescription.setError(getString(R.string.enter_order_description));
            return false;
        }
        return true;
    }

    @Override
    public void isSuccess(int requestCode, boolean isSuccess, String responseString) {
        // Reply to the guest-details update. Only a successful parse goes on to the insert call;
        // every other outcome closes the progress dialog and shows a toast.
        if (requestCode == 27) {
            if (isSuccess) {
                Pair<Boolean, String> parsedGuestDetails = new Parse(getContext()).parseUpdateCustomerDetails(responseString);
                if (parsedGuestDetails.first) {
                    continueToPayOrder();
                } else {
                    CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
                    CommonUtils.showToast(getActivity(), "Failed to insert customer details to continue order");
                }
            } else {
                CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
                CommonUtils.showToast(getActivity(), responseString);
            }
        } else if (requestCode == 12) {
            // Reply to the order insert: the progress dialog is closed first, whatever the
            // outcome.
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (isSuccess) {
                Pair<Boolean, String> parsedOrderDetails = new Parse(getContext()).parseOrderInsertedDetails(responseString);
                if (parsedOrderDetails.first) {
                    orderNumber = parsedOrderDetails.second;
                    CommonUtils.showToast(getContext(), "Order added successfully");
                    try {
                        // The payment object repeats the insert payload without meetingid and
                        // address, and adds the order number parsed from the reply.
                        makePayObj = new JSONObject();
                        makePayObj.put("cus_id", PreferenceHelper.getInstance().getRunningShopCustomerID());
                        makePayObj.put("sup_id", PreferenceHelper.getInstance().getSupId());
                        makePayObj.put("total_amount", editTextOrderAmount.getEditableText().toString());
                        makePayObj.put("order_description", editTextOrderDescription.getEditableText().toString());
                        makePayObj.put("created_by", PreferenceHelper.getInstance().getSupName());
                        makePayObj.put("phoneNumber", orderMobile.getEditableText().toString());
                        makePayObj.put("order_number", orderNumber);
                        // The listener is told before dismiss. A JSONException skips the listener
                        // but still dismisses the sheet.
                        orderInsertedClickListener.orderInserted(makePayObj, orderNumber);
                        dismiss();
                    } catch (JSONException e) {
                        dismiss();
                    }

                } else {
                    CommonUtils.showToast(getContext(), getString(R.string.failed_to_place_your_order));
                }
            } else {
                CommonUtils.showToast(getContext(), getString(R.string.failed_to_place_your_order));
            }
        }
    }

    /**
     * Describes a high-accuracy request with a 2 s interval and a 500 ms minimum, and asks the
     * settings client whether the device meets it. When it does, the gate chain runs again. When
     * it does not but the problem can be resolved, the system dialog is started with
     * REQUEST_CODE_CHECK_SETTINGS, the code that onActivityResult matches.
     */
    protected void enableLocationSettings() {
        try {
            LocationRequest.Builder locationRequest = new LocationRequest.Builder(2 * 1000);
            locationRequest.setIntervalMillis(2 * 1000);
            locationRequest.setMinUpdateIntervalMillis(500);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest.build());
            LocationServices.getSettingsClient(AppController.getContext()).checkLocationSettings(builder.build()).addOnSuccessListener(getActivity(), response -> {
                // All location settings are satisfied.
                checkForLocationToContinueAddOrder();

            }).addOnFailureListener(getActivity(), e -> {
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(getActivity(), REQUEST_CODE_CHECK_SETTINGS);

                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Called after location Dialog appears to enable location tracking
        if (REQUEST_CODE_CHECK_SETTINGS == requestCode) {
            // RESULT_OK means the user turned location on, so the whole gate chain runs again from
            // the start; any other result only shows a toast.
            if (Activity.RESULT_OK == resultCode) {
                //enabled Location
                checkForLocationToContinueAddOrder();
            } else {
                Toast.makeText(getActivity(), "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();

            }
        }
    }
}
