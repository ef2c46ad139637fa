package auth.u16gw.com.base.gadgets.statelayout

import android.content.Context
import android.util.AttributeSet
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout

/**
 * The loading layout of the user centre's pages, which may draw its states without a backdrop.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LoadingLayout(context, attrs, defStyle) {

    fun setNoBackground(noBackground: Boolean) {
        mNoBackground = noBackground
    }

    fun setErrorTextEx(text: String) = setErrorText(text)
}
