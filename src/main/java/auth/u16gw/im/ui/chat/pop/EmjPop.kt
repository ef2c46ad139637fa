/*
 * Shows an emoji picker as a bottom popup and passes its events on to two lambdas set by the
 * caller. The popup registers itself with the emoji view as both the click listener and the
 * backspace listener. It then relays each event to onEmojiClickListener or
 * onEmojiBackspaceClickListener. The view is set up in onCreate and torn down in onDismiss.
 */
package auth.u16gw.im.ui.chat.pop

import android.content.Context
import android.widget.FrameLayout
import auth.u16gw.com.R
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.BottomPopupView
import com.vanniktech.emoji.EmojiTheming
import com.vanniktech.emoji.EmojiView
import com.vanniktech.emoji.Emoji
import com.vanniktech.emoji.recent.NoRecentEmoji
import com.vanniktech.emoji.search.NoSearchEmoji
import com.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import com.vanniktech.emoji.listeners.OnEmojiClickListener

class EmjPop(context: Context) : BottomPopupView(context), OnEmojiBackspaceClickListener, OnEmojiClickListener {

    /**
     * Both callbacks start as no-ops, so any tap made before they are assigned does nothing.
     */
    var onEmojiBackspaceClickListener: (() -> Unit) = {}

    var onEmojiClickListener: ((Emoji) -> Unit) = {}

    override fun getImplLayoutId(): Int {
        return R.layout.im_pop_emj
    }

    override fun onCreate() {
        super.onCreate()
        mEmojiView = findViewById(R.id.emojiView)
        val emojiViewFrame = findViewById<FrameLayout>(R.id.emojiViewFrame)
        // No edit text, no recent or search emoji
        mEmojiView?.setUp(
            emojiViewFrame,
            this,
            this,
            null,
            EmojiTheming.from(context).copy(backgroundColor = 0),
            NoRecentEmoji,
            NoSearchEmoji,
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        mEmojiView?.tearDown()
    }

    /**
     * The popup is capped at 70% of the app screen height, so a 2000 px screen gives 1400 px.
     */
    override fun getMaxHeight(): Int {
        return (ScreenUtils.getAppScreenHeight() * 0.7f).toInt()
    }

    override fun onEmojiBackspaceClick() {
        onEmojiBackspaceClickListener.invoke()
    }

    //表情
    private var mEmojiView: EmojiView? = null

    override fun onEmojiClick(emoji: Emoji) {
        onEmojiClickListener.invoke(emoji)
    }
}
