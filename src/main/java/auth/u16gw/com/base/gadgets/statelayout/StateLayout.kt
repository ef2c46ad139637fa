package auth.u16gw.com.base.gadgets.statelayout

import android.content.Context
import android.util.AttributeSet
import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.RestClientBuilder

/**
 * The loading layout of the user centre's pages, which may draw its states without a backdrop.
 */
class StateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LoadingLayout(context, attrs, defStyle) {

    fun setNoBackground(noBackground: Boolean) {
        mNoBackground = noBackground
    }

    fun setErrorTextEx(text: String) = setErrorText(text)
}

/** A page's request whose error shows on its layout: the server's message, or no network. */
fun <T> RestClientBuilder<T>.errorOn(layout: StateLayout?): RestClientBuilder<T> = this
    .error { _, msg -> layout?.apply { setErrorTextEx(msg); showError() } }
    .failure { layout?.apply { setErrorTextEx(context.getString(R.string.str_not_network)); showError() } }
