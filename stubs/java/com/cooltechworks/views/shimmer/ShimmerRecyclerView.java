// Stand-in for the shimmer list library (com.cooltechworks.views.shimmer.ShimmerRecyclerView): a
// RecyclerView that can show grey placeholder rows while its data loads. showShimmerAdapter puts
// the placeholder rows in; hideShimmerAdapter puts back the adapter that was there before.
package com.cooltechworks.views.shimmer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ShimmerRecyclerView extends RecyclerView {

    private static final int PLACEHOLDER_ROWS = 10;
    private final ShimmerAdapter shimmerAdapter = new ShimmerAdapter();
    private Adapter<?> actualAdapter;

    public ShimmerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void showShimmerAdapter() {
        if (getAdapter() != shimmerAdapter) actualAdapter = getAdapter();
        if (getLayoutManager() == null) setLayoutManager(new LinearLayoutManager(getContext()));
        super.setAdapter(shimmerAdapter);
    }

    public void hideShimmerAdapter() {
        if (getAdapter() == shimmerAdapter) super.setAdapter(actualAdapter);
    }

    private static class ShimmerAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            float density = parent.getResources().getDisplayMetrics().density;
            // Placeholder rows are plain grey views with nothing bound and no animation, unlike
            // the library, whose placeholder rows shimmer.
            View row = new View(parent.getContext());
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (64 * density));
            params.setMargins((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
            row.setLayoutParams(params);
            row.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
            return new ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return PLACEHOLDER_ROWS;
        }
    }
}
