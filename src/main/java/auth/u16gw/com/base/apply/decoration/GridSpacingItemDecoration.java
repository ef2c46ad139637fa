/*
 * Spaces grid items evenly from a given span count and gap size, with a flag for whether the outer
 * edges get space too. Columns come from the raw adapter position. With edges on, items from a
 * JssBaseMultiAdapter that implement SpanSize can be marked full-width, which drops their side
 * insets.
 */
package auth.u16gw.com.base.apply.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import auth.u16gw.com.base.multi.JssBaseMultiAdapter;

/**
 * 网格类型的间距装饰
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // In edge mode, left = spacing - column*spacing/spanCount; with 3 spans and 30px the
        // columns get 30/10, 20/20 and 10/30.
        if (includeEdge) {

            int spanSize = 1;
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter instanceof JssBaseMultiAdapter) {
                JssBaseMultiAdapter baseMultiAdapter = (JssBaseMultiAdapter) adapter;
                // The bounds check keeps getItem within the data list, for example for a footer,
                // or for a view with no adapter position (-1).
                if (baseMultiAdapter.getData().size() > position && position >= 0) {
                    Object item = baseMultiAdapter.getItem(position);
                    if (item instanceof SpanSize) {
                        spanSize = ((SpanSize) item).getSpanSize();
                    }
                }
            }

            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (spanSize == spanCount) {
                outRect.left = 0;
                outRect.right = 0;
            }

            outRect.bottom = spacing / 2; // item bottom

            if (position < spanCount) { // top edge
                outRect.top = spacing / 2;
                if (position == 0) {
                    outRect.top = spacing;
                }
            }
        } else {
            // In no-edge mode the outer sides get nothing: with 3 spans and 30px the columns get
            // 0/20, 10/10 and 20/0, and rows after the first get a full top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing; // item top
            }
        }
    }
}
