/*
 * An XPopup attach popup listing every entry of CountryCodingV2.list(). The caller sets w, the
 * anchor height, the current country and the callback before the popup is built, because onCreate
 * reads them once when it builds the list. The current row is found with equals, which for the
 * data class compares both code and onCode. A row tap passes that item to the callback, if one is
 * set, and then dismisses the popup whether or not it is.
 */
package auth.u16gw.com.body.util.country_code;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import auth.u16gw.com.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The country picker: a list of countries, the current one marked; a tap hands the country to
 * callback and closes the panel. w is the panel's width, the anchor height a space above the list.
 */
public class CountryCodePanelPop extends AttachPopupView {

    private int w;
    private int anchorHeight;
    private CountryCodingV2 mCurrentCountryCode;
    private Function1<CountryCodingV2, Unit> callback;

    public CountryCodePanelPop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.main_dialog_country_picker_pop;
    }

    @Override
    protected int getPopupWidth() {
        // A width of zero or less, the default, falls back to the library's own width.
        return w > 0 ? w : super.getPopupWidth();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        View anchor = findViewById(R.id.mAnchor);
        // Sets the height of the mAnchor spacer. Left at its default of 0, the spacer takes no
        // height.
        anchor.getLayoutParams().height = anchorHeight;
        RecyclerView list = findViewById(R.id.rv_country);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<CountryCodingV2, BaseViewHolder> adapter =
                new BaseQuickAdapter<CountryCodingV2, BaseViewHolder>(R.layout.main_item_country, new ArrayList<>(CountryCodingV2.list())) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, CountryCodingV2 item) {
                        holder.setText(R.id.tv_name, item.name()).setText(R.id.tv_code, item.getOnCode());
                        // Other rows get 0, which is transparent. Without it, a recycled row that
                        // once held the current country would keep its highlight.
                        holder.itemView.setBackgroundColor(item.equals(mCurrentCountryCode) ? 0xFFFFF3D6 : 0);
                    }
                };
        adapter.setOnItemClickListener((a, view, position) -> {
            // The item is read before dismiss, so the callback gets the country that was tapped.
            if (callback != null) callback.invoke(adapter.getItem(position));
            dismiss();
        });
        list.setAdapter(adapter);
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public void setAnchorHeight(int anchorHeight) {
        this.anchorHeight = anchorHeight;
    }

    public CountryCodingV2 getMCurrentCountryCode() {
        return mCurrentCountryCode;
    }

    public void setMCurrentCountryCode(CountryCodingV2 mCurrentCountryCode) {
        this.mCurrentCountryCode = mCurrentCountryCode;
    }

    public Function1<CountryCodingV2, Unit> getCallback() {
        return callback;
    }

    public void setCallback(Function1<CountryCodingV2, Unit> callback) {
        this.callback = callback;
    }
}
