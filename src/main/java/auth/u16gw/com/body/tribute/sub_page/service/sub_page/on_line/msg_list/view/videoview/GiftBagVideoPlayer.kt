/*
 * Plays video with the standard JzvdStd player behaviour but inflates the gift-bag layout instead
 * of the default one, and can be created from code or XML.
 */
package auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import auth.u16gw.com.R

import com.example.qiwan.video_player.jzvd.JzvdStd

class GiftBagVideoPlayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {
    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_video_player
    }
}
