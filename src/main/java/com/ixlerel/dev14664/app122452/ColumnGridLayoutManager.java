/*
 * A grid layout manager that, once attached to a RecyclerView, recomputes its column count from
 * the view's width so each column comes close to a reference width. The count last passed to
 * setSpanCount is kept as the base, and the computed count is applied through the superclass so
 * the base is left unchanged. If the view has no width yet, a one-shot global layout listener
 * repeats the computation after layout.
 */
package com.ixlerel.dev14664.app122452;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * A weak reference, so the manager does not keep a detached view alive; it is cleared on
     * detach, after which calculateSpanCount just returns its argument.
     */
    protected WeakReference<RecyclerView> recyclerViewRef =
            new WeakReference<>(null);
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // The count last set from outside is the base for the recomputation; the computed count is
        // set past setSpanCount, so it never becomes the base.
        super.setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view,
                                     RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    /**
     * Returns defaultValue unchanged when detached, not yet measured or when DisplayUtils says
     * columns should not adapt; defaultValue must be positive because it divides the reference
     * width.
     */
    protected final int calculateSpanCount(int defaultValue) {
        int spanCount = defaultValue;

        RecyclerView view = recyclerViewRef.get();
        if (view == null) return spanCount;

        // grid is not laid out yet;
        // the layout listener calls again once it is
        if (view.getWidth() == 0) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ColumnLayoutListener(view));
            return spanCount;
        }

        Context context = view.getContext();
        if (DisplayUtils.shouldAdaptColumns(context)) {
            int gridWidth = view.getWidth();
            // Example: reference width 1200 and default 3 give a target of 400. For a 1800-wide
            // grid, 3 columns are 600 wide (off by 200), 4 are 450 (50), 5 are 360 (40), 6 are 300
            // (100); 100 is worse than the previous 40, so 5 is returned.
            int targetColumnWidth = DisplayUtils.getReferenceWidth(context) / defaultValue;

            int diff = Integer.MAX_VALUE;
            int previousDiff = Integer.MAX_VALUE;
            spanCount = defaultValue;
            // try up to 9 column counts, stop once the column width moves away from the target
            for (int i = 0; i < 9; i++) {
                int columns = defaultValue + i;
                int newDiff = Math.abs(gridWidth / columns - targetColumnWidth);
                if (newDiff < diff) {
                    spanCount = columns;
                    diff = newDiff;
                }
                else if (newDiff > previousDiff) {
                    return spanCount;
                }
                previousDiff = newDiff;
            }
        }

        return spanCount;
    }

    protected final class ColumnLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView view) {
            recyclerView = view;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // The listener removes itself first so it runs once per registration;
            // removeOnGlobalLayoutListener only exists from API 16, so older versions use the
            // deprecated name.
            RecyclerView view = recyclerView;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }

            ColumnGridLayoutManager.super.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
