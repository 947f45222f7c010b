package com.talladex.mshop.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.talladex.mshop.R;

import org.dialtm.sdk.DialtmView;

/**
 * Hosts the conference view in DialTMMeetConfigActivity, with a progress bar over it until the
 * conference is about to be joined.
 */
public class CustomDialTmMeetFragment extends Fragment {

    private DialtmView dialtmView;
    ProgressBar progressBar;
    boolean isProgressHidden;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_custom_dialtm_meet, container, false);
        progressBar = rootView.findViewById(R.id.dialtmProgressBar);
        if (isProgressHidden) progressBar.setVisibility(View.GONE);
        FrameLayout dialtmViewContainer = rootView.findViewById(R.id.dialtmViewContainer);
        dialtmViewContainer.addView(getDialtmView());
        return rootView;
    }

    /**
     * Created on first use, so the activity can set its listener and join before this fragment's
     * view exists.
     */
    public DialtmView getDialtmView() {
        if (dialtmView == null) {
            dialtmView = new DialtmView(getActivity());
        }
        return dialtmView;
    }

    public void hideProgressbar() {
        isProgressHidden = true;
        // The view may not be created yet when the join starts before it.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The conference view is added again to the next view of this fragment.
        ((ViewGroup) dialtmView.getParent()).removeView(dialtmView);
        progressBar = null;
    }
}
