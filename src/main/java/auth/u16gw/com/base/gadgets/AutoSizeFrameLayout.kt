package auth.u16gw.com.base.gadgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout the holders' content views build on; its sizes follow the density AutoSize sets
 * for the activity.
 */
open class AutoSizeFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle)
