/*
 * Base ListView adapter that holds a list of items and a single item layout. Rows are reused
 * through ListviewViewHolder, and subclasses bind each row by implementing convert.
 */
package auth.u16gw.com.base.apply.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonListviewAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Kept by reference, not copied, so replace and addAll change the caller's list too.
     */
    protected List<T> mDataLs;
    protected final int mItemLayoutId;

    public CommonListviewAdapter(Context context, int itemLayoutId, List<T> itemDataLs) {
        this.mInflater = LayoutInflater.from(context);
        this.mItemLayoutId = itemLayoutId;
        this.mContext = context;
        this.mDataLs = itemDataLs;
    }

    @Override
    public int getCount() {
        return mDataLs.size();
    }

    @Override
    public T getItem(int position) {
        return mDataLs.get(position);
    }

    /**
     * 替换列表数据源,刷新列表
     *
     * @param dataList
     */
    public void replace(List<T> dataList) {
        // Clears and refills the held list in place rather than swapping references, so dataList
        // must not be that same list, or it is emptied before being copied.
        mDataLs.clear();
        mDataLs.addAll(dataList);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        mDataLs.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // Binding happens after the holder is fetched, so recycled rows are rebound on every call.
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    private ListviewViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ListviewViewHolder.get(mContext, convertView, parent, mItemLayoutId);
    }

    public abstract void convert(ListviewViewHolder helper, T item, int position);

}
