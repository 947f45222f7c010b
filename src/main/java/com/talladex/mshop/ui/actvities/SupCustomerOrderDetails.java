/*
 * Displays one order passed as the serializable "orderDetails" extra. onCreate sets the layout and
 * a toolbar with an up arrow, reads the model and then calls initOrderDetails, which fills the
 * text views. Missing values are replaced through the CommonUtils placeholder helpers. The extra
 * has to be present, because initOrderDetails calls the model's getters directly.
 */
package com.talladex.mshop.ui.actvities;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talladex.mshop.R;
import com.talladex.mshop.model.OrderDetailsModel;
import com.talladex.mshop.utils.CommonUtils;

import java.util.Objects;

public class SupCustomerOrderDetails extends AppCompatActivity {
    /**
     * Read once from the intent extra in onCreate; it is not restored from any saved state.
     */
    OrderDetailsModel orderDetailsModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sup_customer_order_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        orderDetailsModel = (OrderDetailsModel) getIntent().getSerializableExtra("orderDetails");

        initOrderDetails();
    }

    /**
     * The order date in milliseconds is formatted to a date string before the placeholder check.
     * The total amount is turned into a string with String.valueOf and prefixed with the rupee
     * sign. The description is rendered as HTML, so its markup shows formatted rather than as raw
     * tags.
     */
    private void initOrderDetails() {
        ((TextView)findViewById(R.id.text1)).setText(CommonUtils.isValidProfileValueOrNAString(orderDetailsModel.getCustomerName()));
        ((TextView)findViewById(R.id.text7)).setText(CommonUtils.isValidOrNAString(CommonUtils.getDateFromMills(orderDetailsModel.getOrderDate())));
        ((TextView)findViewById(R.id.text8)).setText(CommonUtils.isValidOrNAString(orderDetailsModel.getTxStatus()));
        ((TextView)findViewById(R.id.text2)).setText(CommonUtils.isValidProfileValueOrNAString(orderDetailsModel.getCustomerPhone()));
        ((TextView)findViewById(R.id.text3)).setText(CommonUtils.isValidProfileValueOrNAString(orderDetailsModel.getOrderNumber()));
        ((TextView)findViewById(R.id.text4)).setText(String.format("₹%s", CommonUtils.isValidProfileValueOrNAString(
                String.valueOf(orderDetailsModel.getTotalAmount())))
        );
        ((TextView)findViewById(R.id.text5)).setText(Html.fromHtml(
                CommonUtils.isValidProfileValueOrNAString(orderDetailsModel.getOrderDescription())
        ));
        ((TextView)findViewById(R.id.text6)).setText(CommonUtils.isValidProfileValueOrNAString(orderDetailsModel.getCustomerMail()));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow finishes this activity directly instead of going through back handling.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else
            return false;
    }
}
