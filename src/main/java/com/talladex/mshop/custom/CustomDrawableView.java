/*
 * Loads a remote image as a bitmap into an ImageView through Ion, using the context and URL stored
 * on one shared instance.
 */
package com.talladex.mshop.custom;

import android.content.Context;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

/**
 * Loads a profile picture from its URL into an image view:
 * showImageDrawable(context, url).into(imageView).
 */
public class CustomDrawableView {

    private static CustomDrawableView customDrawableView;
    private Context context;
    private String imageUrl;

    private CustomDrawableView() {
    }

    public static CustomDrawableView getCustomDrawableView() {
        if (customDrawableView == null) {
            customDrawableView = new CustomDrawableView();
        }
        return customDrawableView;
    }

    /**
     * Call into right after this, because another showImageDrawable in between replaces both
     * values for the earlier caller.
     */
    public CustomDrawableView showImageDrawable(Context context, String imageUrl) {
        this.context = context;
        this.imageUrl = imageUrl;
        return this;
    }

    public void into(ImageView imageView) {
        Ion.with(context).load(imageUrl).withBitmap().intoImageView(imageView);
    }
}
