/*
 * Adds a margin below every grid item and above the first row only, so adjacent rows are separated
 * by a single margin.
 */
package com.renvatro.android.smartpanicsNG.features.common.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerviewMargin extends RecyclerView.ItemDecoration {
    private int margin;
    private final int columns;

    public RecyclerviewMargin(int margin, int columns) {
        this.margin = margin;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        outRect.bottom = margin;
        // Positions below columns form the first row; with 3 columns, items 0 to 2 get the top
        // margin.
        if(position < columns) {
            outRect.top = margin;
        }
    }
}
