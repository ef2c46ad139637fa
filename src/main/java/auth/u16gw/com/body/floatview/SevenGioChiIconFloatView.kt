/*
 * Floating icon view whose image depends on its side, its pressed state, the isFirst flag and
 * whether vip or yz is positive. setIcon stores each of these inputs in fields. That lets
 * onInvalidate change only the side and the pressed state and redraw with the last stored values.
 * A tap reaches the ClickFloat listener through clickFloat().
 */
package auth.u16gw.com.body.floatview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import auth.u16gw.com.R
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.body.entry.U16gwSDK

@SuppressLint("ViewConstructor")
class SevenGioChiIconFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SevenGioChiFloatView(context, attrs, defStyle) {
    /**
     * Optional; while it is null, clickFloat() does nothing beyond the base call.
     */
    var clickFloat: ClickFloat? = null

    private val jPlayIv: ImageView
    private val jPlayBack: View
    private val mReadIcon: View

    private var mViewWidth = 0
    /**
     * Set only by onInvalidate and read by setIcon; it is false until then, so any earlier draw
     * uses the right-side images.
     */
    private var isLeft = false
    private var vip = 0
    private var yz = 0
    private var isBlack = false
    private var isFirst = false

    init {
        // Inflated with the SDK application context, not the context passed to the constructor.
        inflate(U16gwSDK.getContext(), R.layout.main_floating_view, this)
        jPlayIv = findViewById(R.id.sw_f_iv)
        jPlayBack = findViewById(R.id.sw_back)
        mReadIcon = findViewById(R.id.mReadIcon)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec)
    }

    override fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
        isLeft = isOnLeft
        isBlack = isActionDown
        setIcon()
    }

    override fun clickFloat() {
        super.clickFloat()
        if (clickFloat != null) {
            clickFloat!!.onClick()
        }
    }

    fun readIcon(): View {
        return mReadIcon
    }

    /**
     * Each omitted argument keeps its last stored value, so calling setIcon() alone redraws with
     * the current state.
     */
    fun setIcon(vip: Int = this.vip, yz: Int = this.yz, isBlack: Boolean = this.isBlack, isFirst: Boolean = this.isFirst) {
        this.vip = vip
        this.yz = yz
        this.isBlack = isBlack
        this.isFirst = isFirst
        // Example: vip 0 and yz 3 give isGift true; on the right side with isFirst true, that
        // picks the right-side gift vip drawable.
        val isGift = vip > 0 || yz > 0
        val drawable = if (isLeft) {
            if (isFirst) {
                if (isGift) {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_left_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_left_hg_v)
                }
            } else {
                if (isGift) {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_left_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_left_hg_gift_v)
                }
            }
        } else {
            if (isFirst) {
                if (isGift) {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_right_nor_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            } else {
                if (isGift) {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_right_hg_gift_vip_v)
                } else {
                    ContextCompat.getDrawable(SevenWAppGlobals.getContext(), R.drawable.btn_float_s_right_nor_vip_v)
                }
            }
        }
        // If the drawable cannot be loaded, the previous image stays.
        if (drawable != null) {
            jPlayIv.setImageDrawable(drawable)
        }
        // The back view shows only while isBlack is true, and onInvalidate sets that from its
        // pressed flag.
        jPlayBack.visibility = if (isBlack) VISIBLE else GONE
    }

    interface ClickFloat {
        fun onClick()
    }
}
