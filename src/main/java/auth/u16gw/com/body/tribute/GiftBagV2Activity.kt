/*
 * A gift-bag center activity hosts its content in a DrawerLayout. If a voice room id is set it
 * shows the voice room panel; otherwise it shows a GiftBagV2FrameFragment for a page index. The
 * drawer cannot be opened by gesture but is opened in code on each resume, and closing the menu
 * drawer finishes the activity. A local broadcast receiver is registered in onCreate and removed
 * in onDestroy. Each resume sends PAGE_INFO_OVER_MORE, so any other paused instance finishes and
 * the resumed one stays. A token-out broadcast sends the user to the login screen.
 */
package auth.u16gw.com.body.tribute

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.UserLoginActivity
import auth.u16gw.com.body.tribute.receiver.GiftBagV2ListenerReceiver
import auth.u16gw.com.body.tribute.receiver.GiftBagV2Receiver
import auth.u16gw.com.body.tribute.sub_page.GiftBagV2FrameFragment
import auth.u16gw.vioce.room.VoiceRoomActivityListener
import auth.u16gw.vioce.room.VoiceRoomPanel
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomHelper

import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput

import kotlin.jvm.JvmStatic

/**
 * 礼包中心
 *
 */
class GiftBagV2Activity : JPlayBaseActivity(), DrawerLayout.DrawerListener, View.OnClickListener, GiftBagV2ListenerReceiver, VoiceRoomActivityListener {

    companion object {
        const val TAG = "GiftBagV2Activity"
        /**
         * Sets no page extra, so onCreate uses the default index 1.
         */
        @JvmStatic
        fun entry(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            // The page index is read in onCreate. It is ignored whenever a voice room id is set.
            mIntent.putExtra("mPageIndex", 4)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryServerCenter(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            mIntent.putExtra("mPageIndex", 2)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryRoomVoice(mContext: Context) {
            val mIntent = Intent(mContext, GiftBagV2Activity::class.java)
            // Gives 99 as the fragment index unless a ROOM_VOICE extra overrides it or a voice
            // room id is set.
            mIntent.putExtra("mPageIndex", 99)
            mContext.startActivity(mIntent)
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            val mIntent = Intent(activity, GiftBagV2Activity::class.java)
            activity.startActivityForResult(mIntent, requestCode)
        }
    }

    /**
     * Only one receiver is held at a time. It is replaced in onRegisterBroadcast and cleared in
     * onUnRegisterBroadcast.
     */
    private var mGiftBagV2Receiver: GiftBagV2Receiver? = null
    private var mRootContainer: DrawerLayout? = null
    /**
     * Compared by id in onDrawerClosed to decide when to finish.
     */
    private var mMenusFrame: View? = null
    /**
     * True between onPause and onResume. A PAGE_INFO_OVER_MORE broadcast finishes the activity
     * only then.
     */
    private var isPaused = false
    /**
     * Starts at 0, so the first tap is never within one second of it.
     */
    private var lastClickTime = 0L
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)
        val mPageIndex = getIntent().getIntExtra("mPageIndex", 1)
        if (VoiceRoomHelper.getInstance().aboutRoomId().isNotEmpty()) {
            loadRootFragment(R.id.mRootGiftContainer, VoiceRoomPanel.onVoiceRoomFragment())
        } else {
            // A ROOM_VOICE extra, when present, takes the place of mPageIndex.
            val pageIndex = getIntent().getIntExtra(VoiceRoomHelper.ROOM_VOICE, mPageIndex)
            Log.d(TAG, "onCreate: " + pageIndex)
            loadRootFragment(R.id.mRootGiftContainer, GiftBagV2FrameFragment.newInstance(pageIndex))
        }
        // Lock mode blocks only user gestures. The openDrawer call in onResume still opens the
        // drawer.
        mRootContainer?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.START)
        mRootContainer?.setScrimColor(Color.TRANSPARENT)
        mRootContainer?.setDrawerShadow(ColorDrawable(Color.TRANSPARENT), GravityCompat.END)
        mRootContainer?.setElevation(0f)
        mRootContainer?.addDrawerListener(this)
        intArrayOf(R.id.mCloseBackIcon, R.id.mainLayout, R.id.emptyLayout).forEach { findViewById<View>(it).setOnClickListener(this) }


        onRegisterBroadcast()
    }

    private fun onRegisterBroadcast() {
        // Unregistering first keeps a second call from leaving an older receiver registered.
        if (mGiftBagV2Receiver != null) {
            onUnRegisterBroadcast()
        }

        mGiftBagV2Receiver = GiftBagV2Receiver()
        mGiftBagV2Receiver?.setListenerReceiver(this)

        LocalBroadcastManager.getInstance(U16gwSDK.getContext())
                .registerReceiver(mGiftBagV2Receiver!!, GiftBagV2Receiver.getIntentFilter())

    }

    private fun onUnRegisterBroadcast() {
        val receiver = mGiftBagV2Receiver ?: return
        // The listener is cleared before unregistering, so the old receiver no longer calls back
        // into this activity.
        receiver.setListenerReceiver(null)

        LocalBroadcastManager.getInstance(U16gwSDK.getContext()).unregisterReceiver(receiver)
        this.mGiftBagV2Receiver = null

    }

    override fun onListenerReceiver(context: Context, intent: Intent) {
        val mAction = intent.action ?: return
        when (mAction) {
            GiftBagV2Receiver.PAGE_INFO_OVER_MORE -> {
                if (isPaused) {
                    finish()
                }
            }
            GiftBagV2Receiver.USER_INFO_OUT_TOKEN -> {
                val mGiftBagV2Result = intent.getBooleanExtra(GiftBagV2Receiver.GIFT_BAG_V2_RESULT, false)
                // Only an explicit true extra acts. A missing extra defaults to false and is
                // ignored.
                if (mGiftBagV2Result) {
                    UserLoginActivity.outTokenEntry(this)
                    finish()
                    return
                }
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Opens the drawer with animation only if it is not already open.
        mRootContainer?.takeIf { !it.isDrawerOpen(GravityCompat.START) }?.openDrawer(GravityCompat.START, true)
        // This instance gets its own broadcast too, but isPaused is false by then, so it stays.
        val mIntent = Intent(U16gwSDK.getContext(), GiftBagV2Receiver::class.java)
        mIntent.action = GiftBagV2Receiver.PAGE_INFO_OVER_MORE
        LocalBroadcastManager.getInstance(U16gwSDK.getContext()).sendBroadcast(mIntent)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

    }

    override fun onDrawerOpened(drawerView: View) {

    }

    override fun onDrawerClosed(drawerView: View) {
        // Any close of the menu drawer, from the close icon or a double tap, ends the activity.
        if (mMenusFrame != null && mMenusFrame!!.id == drawerView.id) {
            finish()
        }
    }

    override fun onDrawerStateChanged(newState: Int) {

    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                val nowTimeMillis = System.currentTimeMillis()
                // Two taps on the main or empty layout within 1000 ms act. The first hides a
                // visible soft keyboard, otherwise the drawer closes. Taps at 0 and 600 ms act,
                // but taps at 0 and 1500 ms only update the time. The abs also accepts a clock
                // that moved backward.
                if (Math.abs(nowTimeMillis - lastClickTime) < 1000) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput()
                    } else {
                        mRootContainer?.closeDrawer(GravityCompat.START, true)
                    }
                }
                lastClickTime = nowTimeMillis
            }
            R.id.mCloseBackIcon -> {
                mRootContainer?.closeDrawer(GravityCompat.START, true)
            }
        }
    }

    override fun onReInto() {
        // A voice room re-entry callback simply closes this activity.
        finish()
    }

}
