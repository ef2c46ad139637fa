/*
 * Adds spacing around RecyclerView grid items using a fixed 10dp gap, choosing each item's insets
 * by its column and span width. Each call refreshes spanCount from the GridLayoutManager or
 * StaggeredGridLayoutManager. For a BaseQuickAdapter, columns are counted from the first item
 * after the header views. Full-width items get only vertical space, odd column counts split the
 * horizontal gap evenly, and even counts give the edge columns a full outer gap and half gaps
 * elsewhere.
 */
package auth.u16gw.com.base.apply.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.blankj.utilcode.util.SizeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    /**
     * Converted once per instance; if it comes to 30px, the half gaps below are 15px after integer
     * division.
     */
    private final int spaceSize = SizeUtils.dp2px(10);
    /**
     * Overwritten on every getItemOffsets call from the layout manager, so one instance follows
     * span changes; stays 1 for other layout managers.
     */
    private int spanCount = 1;

    public GridSpacingDecoration(){

    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = 0;
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Raw adapter position, including headers; it is used for the span lookup and the
        // first-row checks, while itemPosition drives the column.
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        if (adapter != null) {
            if (adapter instanceof BaseQuickAdapter) {
                BaseQuickAdapter baseQuickAdapter = (BaseQuickAdapter) adapter;
                int headerLayoutCount = baseQuickAdapter.getHeaderLayoutCount();
                // Headers come before the data items, so subtracting them makes the first data
                // item column 0; positions inside the header are left unadjusted.
                if (childAdapterPosition >= headerLayoutCount) {
                    itemPosition = childAdapterPosition - headerLayoutCount;
                } else {
                    itemPosition = childAdapterPosition;
                }
            }
        }

        // Stays 1 unless a GridLayoutManager lookup says otherwise, so staggered layouts never
        // take the full-width branch unless spanCount is 1.
        int spanSize = 1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            spanCount = gridLayoutManager.getSpanCount();

            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            if (spanSizeLookup != null) {
                spanSize = spanSizeLookup.getSpanSize(childAdapterPosition);
            }
        }
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            spanCount = staggeredGridLayoutManager.getSpanCount();
        }

        // With 3 spans, itemPosition 4 lands in column 1.
        int column = itemPosition % spanCount;
        // For items spanning the whole row, the very first adapter position gets a full top gap
        // and later ones get half, so two stacked full-width rows sit half plus half apart.
        if (spanSize == spanCount) {
            if (childAdapterPosition == 0) {
                outRect.top = spaceSize;
            } else {
                outRect.top = spaceSize / 2;
            }
            outRect.bottom = spaceSize / 2;
            outRect.left = 0;
            outRect.right = 0;
            return;
        }

        // Odd span counts: each column's left and right inset are set so that adjacent items end
        // up a full gap apart. With spanCount 3 and 30px, column 0 gets 30/10, column 1 gets 20/20
        // and column 2 gets 10/30, which gives 30px between neighbours and at both edges. Only the
        // first row gets a top gap, and every item gets a full bottom gap.
        if (spanCount % 2 != 0) {
            outRect.left = spaceSize - column * spaceSize / spanCount;
            outRect.right = (column + 1) * spaceSize / spanCount;
            if (childAdapterPosition < spanCount) {
                outRect.top = spaceSize;
            }
            outRect.bottom = spaceSize;
            return;
        }

        // Even span counts treat column 0 and column 1 as the edges; with 2 spans this gives full
        // outer gaps and half plus half between the columns, and every other column gets half on
        // all sides.
        if (isOnLeft(column)) {
            // 第一列:左侧整间距,其余半间距
            outRect.left = spaceSize;
            outRect.right = spaceSize / 2;
            outRect.top = spaceSize / 2;
            outRect.bottom = spaceSize / 2;

        } else if (isOnRight(column)) {
            // 第二列:右侧整间距,其余半间距
            outRect.left = spaceSize / 2;
            outRect.right = spaceSize;
            outRect.top = spaceSize / 2;
            outRect.bottom = spaceSize / 2;

        } else {
            // 其他列:四周都是半间距
            outRect.left = spaceSize / 2;
            outRect.right = spaceSize / 2;
            outRect.bottom = spaceSize / 2;
            outRect.top = spaceSize / 2;
        }
    }

    private boolean isOnRight(int column) {
        return column == 1;
    }

    private boolean isOnLeft(int column) {
        return column == 0;
    }


}
