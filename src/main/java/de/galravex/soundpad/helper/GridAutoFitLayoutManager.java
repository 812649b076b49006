package de.galravex.soundpad.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count is the number of columns of the given width that fit the RecyclerView's
 * width, at least one. The count is worked out again at layout when the width or the column width
 * has changed.
 */
public class GridAutoFitLayoutManager extends GridLayoutManager {

    private int mColumnWidth;
    private boolean mColumnWidthChanged = true;
    private int mLastWidth;

    public GridAutoFitLayoutManager(Context context, int columnWidth) {
        // One span until the first layout, when the width is known.
        super(context, 1);
        setColumnWidth(columnWidth);
    }

    public void setColumnWidth(int newColumnWidth) {
        if (newColumnWidth != mColumnWidth) {
            mColumnWidth = newColumnWidth;
            mColumnWidthChanged = true;
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        if (width > 0 && (mColumnWidthChanged || width != mLastWidth)) {
            int totalSpace = width - getPaddingRight() - getPaddingLeft();
            setSpanCount(Math.max(1, totalSpace / mColumnWidth));
            mColumnWidthChanged = false;
            mLastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
