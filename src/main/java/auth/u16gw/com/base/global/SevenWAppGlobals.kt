package auth.u16gw.com.base.global

import android.content.Context
import com.example.litepal.AppGlobals

/**
 * The application context the SDK keeps (U16gwSDK.getContext()), in both forms the code reads.
 */
object SevenWAppGlobals {

    @JvmStatic
    fun getContext(): Context = AppGlobals.getApplication()

    val context: Context
        @JvmName("context") get() = getContext()
}
