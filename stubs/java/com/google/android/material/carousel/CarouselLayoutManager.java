// Stand-in for a class that Material 1.4.0 lacks (CarouselLayoutManager came in a later Material).
// Only the members the app calls.
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(-2, -2);
    }

    public void refreshKeylineState() {
        requestLayout();
    }
}
