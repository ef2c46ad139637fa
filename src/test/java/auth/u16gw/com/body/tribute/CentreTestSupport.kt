package auth.u16gw.com.body.tribute

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.Fragment
import auth.u16gw.com.R
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.sub_page.GiftBagV2FrameFragment
import auth.u16gw.sdkOnThisApp
import auth.u16gw.waitFor
import backend.Backend
import host.GameActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The game's activity, up once this backend's /config is cached (the player not logged in yet). */
fun Backend.startGame(): ActivityController<GameActivity> {
    sdkOnThisApp()
    UserInfo.exitLogin()
    U16gwSDK.getConfigurator().withGameBackground(null).withGameMsgRead(null)
    return Robolectric.buildActivity(GameActivity::class.java).setup().also {
        waitFor { U16gwSDK.getConfigurator().getGameBackground() != null }
    }
}

/** What `open` starts from the game's activity, run as the centre. */
fun ActivityController<GameActivity>.openCentre(open: (Activity) -> Unit): ActivityController<GiftBagV2Activity> {
    open(get())
    val intent = shadowOf(get()).nextStartedActivity
    return Robolectric.buildActivity(GiftBagV2Activity::class.java, intent).setup()
}

/** The page on top in the centre's frame (a tab, or a page started over it). */
fun GiftBagV2Activity.topPage(): Fragment? {
    val frame = supportFragmentManager.fragments.firstOrNull { it is GiftBagV2FrameFragment } ?: return null
    return frame.childFragmentManager.fragments.lastOrNull { it.isAdded && !it.isHidden }
}

inline fun <reified T : Fragment> ActivityController<GiftBagV2Activity>.waitPage(): T {
    waitFor { (get().topPage() as? T)?.view != null }
    return get().topPage() as T
}

fun lastToast(): String? =
    ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()
