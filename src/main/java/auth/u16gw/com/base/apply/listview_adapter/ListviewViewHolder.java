/*
 * Backs each list row with one holder. get inflates a fresh row when the adapter passes no convert
 * view, and otherwise takes the holder stored as the recycled view's tag. Views are then found by
 * id through getView, and each setter works through it on the same row.
 */
package auth.u16gw.com.base.apply.listview_adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The row holder of CommonListviewAdapter. A row is inflated once and kept as the convert view's
 * tag, with the views it looks up cached; the setters chain.
 */
public class ListviewViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ListviewViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ListviewViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) return new ListviewViewHolder(context, parent, layoutId);
        // A convert view must be one this class inflated for the same layout, or the cast fails or
        // the holder's cached views belong to another layout.
        return (ListviewViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked: T comes from the caller's assignment, so an id naming a view of
        // another type throws ClassCastException there.
        return (T) view;
    }

    public ListviewViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ListviewViewHolder setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ListviewViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ListviewViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide binds the load to the view, so giving a recycled row a new URL replaces the
        // earlier request for that view.
        Glide.with(view).load(url).into(view);
        return this;
    }

    public ListviewViewHolder setBgResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ListviewViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views are GONE, not INVISIBLE, so they take no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ListviewViewHolder setViewSelected(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    public ListviewViewHolder setViewOnClick(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
