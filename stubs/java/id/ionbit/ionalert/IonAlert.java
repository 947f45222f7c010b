// Stand-in for the IonAlert dialog library (id.ionbit.ionalert.IonAlert): a plain Dialog with a
// title, a content text and a confirm button, coloured by its type. Views use the framework ids
// android.R.id.text1, android.R.id.message and android.R.id.button1.
package id.ionbit.ionalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IonAlert extends Dialog {

    public static final int ERROR_TYPE = 1;

    public interface ClickListener {
        void onClick(IonAlert ionAlert);
    }

    private final int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private ClickListener confirmClickListener;

    public IonAlert(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(getContext());
        titleView.setId(android.R.id.text1);
        titleView.setTextSize(20);
        titleView.setTextColor(alertType == ERROR_TYPE ? Color.rgb(0xD3, 0x2F, 0x2F) : Color.BLACK);
        TextView contentView = new TextView(getContext());
        contentView.setId(android.R.id.message);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        Button confirmButton = new Button(getContext());
        confirmButton.setId(android.R.id.button1);
        // A confirm click with no listener set throws NullPointerException in this stub, where
        // IonAlert dismisses the dialog instead.
        confirmButton.setOnClickListener(v -> confirmClickListener.onClick(this));
        titleView.setText(titleText);
        contentView.setText(contentText);
        confirmButton.setText(confirmText);
        layout.addView(titleView);
        layout.addView(contentView);
        layout.addView(confirmButton);
        setContentView(layout);
    }

    public IonAlert setTitleText(String titleText) {
        // The texts reach the views only in onCreate, so setting them after the dialog is first
        // shown changes nothing here, unlike IonAlert, which updates the views of a shown dialog.
        this.titleText = titleText;
        return this;
    }

    public IonAlert setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public IonAlert setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public IonAlert setConfirmClickListener(ClickListener listener) {
        this.confirmClickListener = listener;
        return this;
    }

    /**
     * The stand-in draws no animation: the dialog closes at once.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
