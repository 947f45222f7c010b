/*
 * Shows the user's stored profile from PreferenceHelper and lets them switch an "active" status on
 * and off. onCreateView binds the views, creates a BasicPresenter with this fragment as its
 * listener, and fills the fields through updateProfileDetails before any listeners exist. It then
 * wires logout, the active switch and sharing. A switch change shows a progress dialog and sends
 * callUserIsLoggedIn. The reply comes back through isSuccess, which hides the dialog and then
 * either stores the new status or puts the switch back. progressDialog and isRevertingSwitch are
 * the state shared between the switch listener and isSuccess.
 */
package com.talladex.mshop.ui.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.talladex.mshop.MShopMainActivity;
import com.talladex.mshop.R;
import com.talladex.mshop.custom.CustomDrawableView;
import com.talladex.mshop.interfaces.BasicListener;
import com.talladex.mshop.manager.VideoConfManager;
import com.talladex.mshop.presenters.BasicPresenter;
import com.talladex.mshop.utils.CommonUtils;
import com.talladex.mshop.utils.DialogManger;
import com.talladex.mshop.utils.PreferenceHelper;

public class MyAccountFragment extends Fragment implements BasicListener {

    TextView userNameTv, userSupName, emailTv, mobileTv;
    TextView gstNoTv, panNoTv, COIENoTv;
    RelativeLayout onShareOnClick;
    TextView textProfileView;
    ImageView userIconView;
    View root;
    LinearLayout supIdDetails;
    RelativeLayout activeViewRl;
    SwitchCompat switchActive;
    /**
     * Replaced on each user toggle; isSuccess hides whichever dialog this field refers to when the
     * reply arrives.
     */
    ProgressDialog progressDialog;
    BasicPresenter basicPresenter;
    DialogManger dialogManger;
    /**
     * True only while isSuccess sets the switch back itself, so the change listener ignores that
     * programmatic change and sends no request.
     */
    boolean isRevertingSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_my_account, container, false);
        userIconView = root.findViewById(R.id.userIconView);
        userNameTv = root.findViewById(R.id.userNameTv);
        userSupName = root.findViewById(R.id.userOrgName);
        emailTv = root.findViewById(R.id.emailTv);
        mobileTv = root.findViewById(R.id.mobileTv);
        textProfileView = root.findViewById(R.id.textProfileView);
        activeViewRl = root.findViewById(R.id.activeViewRl);
        onShareOnClick = root.findViewById(R.id.onShareOnClick);
        switchActive = root.findViewById(R.id.switchActive);
        gstNoTv = root.findViewById(R.id.gstNoTv);
        panNoTv = root.findViewById(R.id.panNoTv);
        COIENoTv = root.findViewById(R.id.COIENoTv);
        supIdDetails = root.findViewById(R.id.supIdDetails);
        basicPresenter = new BasicPresenter(getContext(), this);
        dialogManger = DialogManger.getDialogManager();

        // Has to run before the switch listener is attached: updateProfileDetails calls
        // setChecked, and with the listener already in place that would open a progress dialog and
        // send a status request on every screen open.
        updateProfileDetails();
        root.findViewById(R.id.onLogoutOnClick).setOnClickListener(view -> {
            VideoConfManager videoConfManager = VideoConfManager.getVideoConfManager();
            if (!videoConfManager.isRunningVideoConfRestoredToFront()) {
                CommonUtils.showLogoutDialog(getActivity());
            }
        });
        // This fires for every change made after setup, except isSuccess putting the switch back:
        // checked sends 1, unchecked sends 0. The progress dialog stays open until isSuccess
        // receives request code 5.
        switchActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isRevertingSwitch) return;
            progressDialog = CommonUtils.showProgress(getActivity(), "Updating active status...Please wait.");
            if (isChecked) {
                basicPresenter.callUserIsLoggedIn(1);
            } else {
                basicPresenter.callUserIsLoggedIn(0);
            }
        });
        // For non-suppliers the share row is hidden, but its click listener below is still
        // attached.
        if (!PreferenceHelper.getInstance().isLoggedInSupplier()) {
            onShareOnClick.setVisibility(View.GONE);
        }
        onShareOnClick.setOnClickListener(view -> {
            VideoConfManager.getVideoConfManager().onShareDetailsToPromote(getActivity());
        });
        return root;
    }

    private void updateProfileDetails() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        // Users who are not logged in get no active row, and the switch is left in its layout
        // default.
        if (!preferenceHelper.isUserLogin()) {
            activeViewRl.setVisibility(View.GONE);
        } else {
            // Only the stored value 1 counts as active. isSuccess stores -1 for inactive, so 0, -1
            // or any other value shows the switch unchecked.
            if (preferenceHelper.getLoginStatusIsActive() == 1) {
                switchActive.setChecked(true);
            } else {
                switchActive.setChecked(false);
            }
        }
        CustomDrawableView customDrawableView = CustomDrawableView.getCustomDrawableView();
        if (CommonUtils.isValidString(preferenceHelper.getExtAvatar())) {
            textProfileView.setVisibility(View.GONE);
            customDrawableView.showImageDrawable(getContext(), preferenceHelper.getExtAvatar())
                    .into(userIconView);
        } else {
            String userName = PreferenceHelper.getInstance().getUserName();
            String tvImgStr;
            if (!CommonUtils.isValidString(userName)) {
                // Fallback when there is no usable user name: the first letter of the app name,
                // uppercased. substring(0, 1) needs that string to be non-empty.
                tvImgStr = getString(R.string.app_name).substring(0, 1).toUpperCase();
            } else {
                // Example: a user name of "shop" gives the letter "S" in the round text
                // placeholder shown in place of the avatar image.
                tvImgStr = userName.substring(0, 1).toUpperCase();
            }
            userIconView.setVisibility(View.GONE);
            textProfileView.setVisibility(View.VISIBLE);
            textProfileView.setText(tvImgStr);
        }
        String userName;
        if (preferenceHelper.isLoggedInSupplier()) {
            userName = CommonUtils.isValidProfileValueOrNAString(PreferenceHelper.getInstance().getSupShortName());
            userSupName.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getSupName()));
            gstNoTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getGstNo()));
            panNoTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getPanNo()));
            COIENoTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getCoieNo()));
        } else {
            supIdDetails.setVisibility(View.GONE);
            userSupName.setVisibility(View.GONE);
            userName = CommonUtils.isValidProfileValueOrNAString(PreferenceHelper.getInstance().getUserName());
        }
        // Uppercases only the first character and keeps the rest unchanged, for example "shop"
        // becomes "Shop". A one-character name works because substring(1) is then empty. An empty
        // userName would make substring(0, 1) throw.
        String outUserName = String.format("%s%s", userName.substring(0, 1).toUpperCase(), userName.substring(1));
        userNameTv.setText(outUserName);
        emailTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getUserEmailId()));
        mobileTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getUserPhoneNumber()));
        // When a landline passes isValidProfileId, the mobile line is overwritten with both
        // numbers joined by " , ", for example "A , B".
        if (CommonUtils.isValidProfileId(preferenceHelper.getLandLineNumber())) {
            mobileTv.setText(CommonUtils.isValidProfileValueOrNAString(preferenceHelper.getUserPhoneNumber()) + " , " + preferenceHelper.getLandLineNumber());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.action_search).setVisible(false);
        // The action view for action_amount must contain a totalAmount text view. The static
        // MShopMainActivity.todayTotalAmount is read at the moment the menu is built and shown
        // after the rupee sign.
        AppCompatTextView totalAmount = menu.findItem(R.id.action_amount).getActionView().findViewById(R.id.totalAmount);
        totalAmount.setText("Today: \u20B9" + MShopMainActivity.todayTotalAmount);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void isSuccess(int requestCode, boolean isSuccessful, String message) {
        // 5: result of callUserIsLoggedIn
        if (requestCode == 5) {
            // The progress dialog is hidden before the outcome is checked, so it closes on failure
            // as well as on success.
            CommonUtils.progress_dialog_hide(getActivity(), progressDialog);
            if (isSuccessful) {
                // The stored value follows the switch as it stands when the reply arrives: checked
                // stores 1 and unchecked stores -1, even though unchecking sent 0 to
                // callUserIsLoggedIn.
                if (switchActive.isChecked()) {
                    PreferenceHelper.getInstance().setLoginStatusIsActive(1);
                } else {
                    PreferenceHelper.getInstance().setLoginStatusIsActive(-1);
                }
                dialogManger.showSnackBarMessage(getActivity(),
                        root.findViewById(R.id.mainAccountLayout),
                        getString(R.string.your_active_state_is_updated_successfully_updated));
            } else {
                // Nothing was saved, so the switch goes back to the stored state.
                isRevertingSwitch = true;
                // Reads the stored status rather than flipping the switch, so it lands on the last
                // confirmed state. The guard flag around this call keeps the listener from sending
                // another request.
                switchActive.setChecked(PreferenceHelper.getInstance().getLoginStatusIsActive() == 1);
                isRevertingSwitch = false;
                dialogManger.showSnackBarMessage(getActivity(),
                        root.findViewById(R.id.mainAccountLayout), message);
            }
        }
    }
}
