/*
 * RecyclerView adapter built on BaseQuickAdapter, using JssBaseViewHolder. It acts as its own grid
 * span lookup, so fixed rows span the whole grid while ordinary items take one cell. It also
 * attaches load-more, up-fetch and drag modules, and adds helpers to clear the data and expose the
 * bound RecyclerView.
 */
package auth.u16gw.com.base.recycler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

public class JssBaseQuickAdapter<T>
        extends BaseQuickAdapter<T, JssBaseViewHolder>
        implements GridSpanSizeLookup,
        LoadMoreModule,
        UpFetchModule,
        DraggableModule
{
    public JssBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
        // Registering itself as the lookup means getSpanSize below decides the width of every grid
        // cell.
        setGridSpanSizeLookup(this);
    }

    public JssBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
        setGridSpanSizeLookup(this);
    }

    /**
     * Binds nothing, so rows show the inflated layout as it is unless a subclass overrides this.
     */
    @Override
    protected void convert(JssBaseViewHolder helper, T item) {

    }

    public RecyclerView getJssRecyclerView() {
        return super.getRecyclerView();
    }

    /**
     * Empties the backing list in place, then triggers a full refresh rather than a ranged
     * removal.
     */
    public void clears() {
        getData().clear();
        notifyDataSetChanged();
    }

    public boolean isOnFixedViewType(int viewType) {
        return isFixedViewType(viewType);
    }

    /**
     * Fixed view types, such as header, footer, empty and load-more rows, fill the row. With a
     * span count of 3, a header gets 3 and each data item gets 1.
     */
    @Override
    public int getSpanSize(@NonNull GridLayoutManager gridLayoutManager, int viewType, int position) {
        if (isFixedViewType(viewType)) {
            return gridLayoutManager.getSpanCount();
        } else {
            return 1;
        }
    }

    /**
     * Implementing the module interfaces makes the base adapter call these factories, which attach
     * load-more, up-fetch and drag support to this adapter.
     */
    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> adapter) {
        return new BaseDraggableModule(adapter);
    }

}
