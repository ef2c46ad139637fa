/*
 * Hosts a voice room panel as a gift-bag sub page and ties the panel's work to fragment
 * visibility. When the view is created, it finds the frame, builds the panel inside it, lets the
 * panel push new fragments onto this fragment's stack, and registers the panel with the frame.
 * Each time the page becomes visible, it fades the root in and tells the panel to load and start.
 * Each time the page is hidden, it stops the panel. The layout, icon and title all come from
 * VoiceRoomPanel.
 */
package auth.u16gw.com.body.tribute.sub_page.voice_room

import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage
import auth.u16gw.vioce.room.VoiceRoomPanel
import auth.u16gw.vioce.room.VoiceRoomProxy

import me.yokeyword.fragmentation.ISupportFragment

class VoiceMainRoomFragment : JPlayBaseFragment(),
    IGiftBagSubPage, VoiceRoomProxy
{

    private var frame : ViewHolderPanelView? = null

    private var mPanel : VoiceRoomPanel? = null

    private var onViewOpened = false

    companion object{
        fun newInstance(): VoiceMainRoomFragment {
            val args = Bundle()
            val fragment = VoiceMainRoomFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return VoiceRoomPanel.layoutFrame()
    }

    override fun onInitView(view : View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        // The layout returned by getLayoutId must contain this id, or frame!! on the next line
        // throws.
        frame = view.findViewById(VoiceRoomPanel.layoutFrameId())
        mPanel = VoiceRoomPanel.newInstance(requireContext(), frame!!)
        // Any page the panel opens is cast to ISupportFragment and started on top of this
        // fragment, so an object of another type makes the cast throw.
        mPanel?.mIntoFragment = { page ->
            start(page as ISupportFragment)
        }
        mPanel?.let { frame?.addViewHolderTable(this, it) }
    }

    override fun icon(): Int {
        return VoiceRoomPanel.icon()
    }

    override fun title(): Int {
        return VoiceRoomPanel.title()
    }

    override fun onRootView(): View = requireView()

    // Runs every time the page comes back into view, not just once, so the panel gets loading()
    // then start() each time, paired with stop() in onSupportInvisible.
    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        mPanel?.loading()
        mPanel?.start()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        mPanel?.stop()
    }

    // Animates the root view's alpha up to 1 with deceleration over animateDuration(). Alpha is
    // not reset first, so the fade only shows if something else lowered it.
    override fun onPageSupportVisible() {
        ViewCompat.animate(onRootView()).setDuration(animateDuration())
            .setInterpolator(DecelerateInterpolator()).alpha(1f).start()
    }

    override fun onFragment(): Fragment = this

    override fun pageId(): Int {
        return 99
    }

}
