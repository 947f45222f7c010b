/*
 * Shows activity_sup_customer_details through BaseActivity's getLayoutResourceId with no further
 * setup, and back only finishes the activity.
 */
package com.talladex.mshop.ui.actvities;

import android.os.Bundle;

import com.talladex.mshop.R;

public class SupCustomerDetailsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_sup_customer_details;
    }

    @Override
    public void backPressed() {
        finish();
    }
}
