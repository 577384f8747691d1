/*
 * A RecyclerView that clears its adapter whenever it is detached from a window, removing the item
 * views it showed.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true asks RecyclerView to remove and recycle the current item views instead of
        // keeping them for a new adapter.
        swapAdapter(null, true);
    }

}
