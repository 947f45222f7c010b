/*
 * Bottom sheet that shows one link, received as an argument, in a text view. Its buttons copy the
 * link to the clipboard, open it in a viewing app, share it through a chooser as a short message,
 * or close the sheet.
 */
package com.talladex.mshop.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.talladex.mshop.R;
import com.talladex.mshop.utils.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class OrderedLinkDetailsFragment extends BottomSheetDialogFragment {
    String urlLink;

    /**
     * Stores the link in the arguments Bundle under "urlLink", the key that onCreate reads back;
     * arguments are kept when the system recreates the fragment.
     */
    public static OrderedLinkDetailsFragment newInstance(String linkUrl) {
        OrderedLinkDetailsFragment fragment = new OrderedLinkDetailsFragment();
        Bundle args = new Bundle();
        args.putString("urlLink", linkUrl);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogStyle);
        // Without the "urlLink" key the sheet dismisses itself and urlLink stays null.
        if (getArguments().containsKey("urlLink")) {
            urlLink = getArguments().getString("urlLink");
        } else {
            dismiss();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_ordered_link_bottom_sheet, container, false);
        TextView linkTV = view.findViewById(R.id.linkTv);
        AppCompatButton copyButton = view.findViewById(R.id.copyButton);
        AppCompatButton openLinkButton = view.findViewById(R.id.openLink);
        AppCompatButton shareLinkButton = view.findViewById(R.id.shareLinkTv);
        AppCompatImageView removeDialogIv = view.findViewById(R.id.removeDialogIv);
        linkTV.setText(urlLink);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        view.setBackgroundColor(getContext().getColor(android.R.color.transparent));

        copyButton.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the link as plain text, so any app can paste it.
            ClipData clip = ClipData.newPlainText("label", urlLink);
            clipboard.setPrimaryClip(clip);
            CommonUtils.showToast(getContext(), "Link is copied");
        });

        openLinkButton.setOnClickListener(v -> {
            try {

                // A failed open, for example when no app can handle the link, is told in a toast.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                startActivity(browserIntent);
            } catch (Exception ignored) {
                CommonUtils.showToast(getContext(), "Unable to open the link");
            }

        });

        shareLinkButton.setOnClickListener(v -> {
            try {
                // The link is shared inside a sentence, with a fixed subject for apps that use
                // one.
                String message = "Visit " + urlLink + " for information of order details.";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Asks for the share target to open as its own document task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Order Details Link");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Goes through a chooser, so the user picks the target app each time; any failure
                // here is dropped without a message.
                startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception ignored) {

            }

        });

        removeDialogIv.setOnClickListener(v -> dismiss());


        return view;
    }


}
