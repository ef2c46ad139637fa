/*
 * View holder that inflates a fixed empty-room layout, does no view setup, and fills its parent.
 */
package auth.u16gw.vioce.room

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder

class VoiceRoomEmptyPanel(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView) {

    override fun getLayoutId(): Int {
        return R.layout.vr_room_voice_room_empty_panel
    }

    override fun initView() {
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Starts from the base class's params and changes only width and height, so the base's
        // other settings are kept.
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

}
