package auth.u16gw.com.base

import android.os.Bundle
import auth.u16gw.com.base.apply.hideSysUI
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of every SDK screen. The screens run full screen over the game, so the system bars are
 * hidden once the content is set (popups hide them again when they close).
 */
open class JPlayBaseActivity : SupportActivity() {

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        hideSysUI()
    }
}
