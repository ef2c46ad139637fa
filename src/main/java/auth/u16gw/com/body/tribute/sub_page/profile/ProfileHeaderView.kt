/*
 * Shows the profile header: avatar, nick, account and a system messages button whose dot marks
 * unread messages. A tap on the button calls whatever handler mIntoSysMsg holds at that moment.
 */
package auth.u16gw.com.body.tribute.sub_page.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import auth.u16gw.com.R

import com.bumptech.glide.Glide

/**
 * The profile list's header: avatar, nick and account, and the system messages button with its
 * unread dot.
 */
class ProfileHeaderView(context: Context) : FrameLayout(context) {

    private var mIntoSysMsg: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.main_profile_header_view, this, true)
        // The outline provider and clipToOutline together clip the whole header to that outline.
        outlineProvider = ProfileHeaderOutlineProvider()
        clipToOutline = true
        // Reads the handler at tap time, so it can be set after init; until then taps do nothing.
        findViewById<View>(R.id.mNotify).setOnClickListener { mIntoSysMsg?.invoke() }
    }

    fun setMIntoSysMsg(mIntoSysMsg: () -> Unit) {
        this.mIntoSysMsg = mIntoSysMsg
    }

    fun update(bean: UserProfileBean?) {
        findViewById<TextView>(R.id.mNick).text = bean?.nick
        findViewById<TextView>(R.id.mInfoUserAccount).text = bean?.account
        // The dot shows only for a positive count; a null bean hides it.
        findViewById<View>(R.id.mReadingStatus).visibility = if ((bean?.unread ?: 0) > 0) View.VISIBLE else View.GONE
        val avatar = findViewById<ImageView>(R.id.mUserAvatar)
        Glide.with(avatar).load(bean?.avatar).into(avatar)
    }
}
