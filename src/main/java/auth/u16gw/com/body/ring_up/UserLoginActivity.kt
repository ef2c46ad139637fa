/*
 * Hosts the login screen: it fetches the game config, showing a loading layout that turns into an
 * error view with retry on failure or a null body, then adds one view holder to the panel
 * container. The holders call back through the proxy interfaces this activity implements to read
 * or set consent, close the screen, or hand over a logged-in user, which is saved, reported to the
 * SDK as JSON, and ends the screen. Each instance registers a local receiver and broadcasts on
 * resume, so an older paused login screen finishes itself and leaves the SDK's endLogin call to
 * the newest one.
 */
package auth.u16gw.com.body.ring_up

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseActivity
import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.bean.UserLoginContentProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.gadgets.loading_layout.LoadingLayout
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.ring_up.receiver.LogInFinishListenerReceiver
import auth.u16gw.com.body.ring_up.receiver.LogInFinishReceiver
import auth.u16gw.com.body.ring_up.user_account_switch.TokenLoginViewHolder
import auth.u16gw.com.body.ring_up.viewholder.LoginViewHolder

import com.blankj.utilcode.util.GsonUtils

class UserLoginActivity : JPlayBaseActivity(),
        UserLoginContentProxy,
        LogInFinishListenerReceiver,
        UserLoginEventProxy {

    companion object {

        const val TAG = "UserLoginActivity"

        /**
         * 自动登录之后, 跳转到登录界面
         */
        const val auth_login = "auth_login"

        /**
         * Token 过去之后, 跳转至登录界面
         */
        const val out_token = "out_token"

        /**
         * 切换账号
         */
        const val switch_account = "switch_account"

        /**
         * Starting from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; from an Activity,
         * CLEAR_TOP removes activities above an existing instance in the task. Assigning flags
         * replaces any earlier flags rather than adding to them.
         */
        fun entry(context: Context) {
            if (context is Activity) {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(intent)
            } else {
                val intent = Intent(context, UserLoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }

        /**
         * Token 过去之后, 跳转至登录界面
         */
        fun outTokenEntry(context: Context) {
            // Marks the launch with the out_token value under the extra key type; no flags are
            // set.
            val intent = Intent(context, UserLoginActivity::class.java)
            intent.putExtra("type", out_token)
            context.startActivity(intent)
        }
    }

    /**
     * 是否同意了用户协议
     */
    private var isAgreeUserDeal: Boolean = false

    /**
     * 内容器
     */
    private var mRootContainer: ViewHolderPanelView? = null

    private var mLoading: LoadingLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_login_frame)

        mRootContainer = findViewById(R.id.mRootContainer)
        mLoading = findViewById(R.id.mLoading)

        requestInfo()

        findViewById<View>(R.id.mZone).setOnClickListener {
            finish()
        }

        onRegisterBroadcast()
    }

    private fun requestInfo() {
        // A retry reruns the whole request; the listener is reassigned on every call.
        mLoading?.mRetryListener = {
            mLoading?.showLoading()
            requestInfo()
        }

        mLoading?.showLoading()
        RestClient
            .builder(DataConvert(GameConfigBean::class.java))
            .url("/config")
            .success(object : ISuccess<GameConfigBean> {
                override fun onSuccess(response: GameConfigBean?) {
                    mLoading?.showContent()
                    // A null body is handled like a network failure and shows the error view with
                    // retry.
                    when (response) {
                        null -> onFailed()
                        else -> handleContent(response)
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    onFailed()
                }
            })
            .build().post()
    }

    private fun handleContent(response: GameConfigBean) {
        // Saved accounts plus a login type other than auth_login pick the token holder: two saved
        // accounts and type switch_account give TokenLoginViewHolder, while type auth_login or an
        // empty list gives LoginViewHolder.
        if (UserInfo.getAccountList().isNotEmpty() && !isAuthLogin()) {
            mRootContainer?.let {
                val holder = TokenLoginViewHolder(this, it)
                mRootContainer?.addViewHolder(this, holder)
            }
        } else {
            mRootContainer?.let {
                val holder = LoginViewHolder(this, it)
                mRootContainer?.addViewHolder(this, holder)
            }
        }
    }

    private fun onFailed() {
        mLoading?.showError()
    }

    /**
     * Cleared in onResume and set in onPause; onLogInIntent acts only while it is true.
     */
    private var isPaused: Boolean = false

    /**
     * Set when a newer login screen resumed while this one was paused.
     */
    private var isReplaced: Boolean = false

    override fun onResume() {
        super.onResume()
        // Cleared before the broadcast so this instance's own receiver, which also matches the
        // action, ignores it.
        isPaused = false

        //发送广播
        LocalBroadcastManager.getInstance(U16gwSDK.getContext())
                .sendBroadcast(
                        Intent(U16gwSDK.getContext(), LogInFinishReceiver::class.java).apply {
                            action = LogInFinishReceiver.LOGIN_OVER_MORE_FINISH
                        }
                )
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onLogInUser(response: LogInUser?) {
        //本地存储用户信息
        UserInfo.saveLogInUser(response)

        // The user is stored first, then comes a toast, then the SDK callback with the user as
        // JSON, and last finish, whose onDestroy calls endLogin.
        ToastView.toastInfo(this, getString(R.string.str_login_success_hint))
        U16gwSDK.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        finish()
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        // The dim backdrop is set only after the enter transition ends.
        findViewById<View>(R.id.mZone).setBackgroundResource(R.color.black_06)
    }

    override fun onBackPressedSupport() {
        // If the top content view has a previous view, back removes the current holder and returns
        // to that view; otherwise the activity handles back normally.
        val preView = mRootContainer?.lastViewHolderContentView
        if (preView?.mPreView != null) {
            preView.mCurrentProxy?.removeFromParent()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun removeAllFromParent() {
        finish()
    }

    override fun isAuthLogin(): Boolean {
        // False when mLoginType is null or holds any other value.
        return auth_login == U16gwSDK.userEvent().mLoginType
    }

    override fun isAgreeUserDeal(): Boolean {
        // Kept only in this instance and starts false; it is not written to the saved state
        // bundle.
        return isAgreeUserDeal
    }

    override fun setAgreeUserDeal(agreeUserDeal: Boolean) {
        isAgreeUserDeal = agreeUserDeal
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregistering first stops broadcasts from reaching this destroyed instance.
        onUnRegisterBroadcast()
        // endLogin runs on every destroy, whether or not a login succeeded, except for a screen a
        // newer login screen replaced: that one ends the login.
        if (!isReplaced) U16gwSDK.userEvent().endLogin()
    }

    /**
     * 注册广播
     */
    private fun onRegisterBroadcast() {
        // Re-registering drops the previous receiver, so at most one is registered per instance.
        if (mLogInFinishReceiver != null) onUnRegisterBroadcast()

        mLogInFinishReceiver = LogInFinishReceiver()
        mLogInFinishReceiver?.setListenerReceiver(this)

        LocalBroadcastManager.getInstance(U16gwSDK.getContext()).registerReceiver(
                mLogInFinishReceiver!!,
                LogInFinishReceiver.getIntentFilter()
        )
    }

    /**
     * 销毁广播
     */
    private fun onUnRegisterBroadcast() {
        if (mLogInFinishReceiver == null) return
        // The listener is detached before unregistering; the null check above makes repeated calls
        // do nothing.
        mLogInFinishReceiver?.setListenerReceiver(null)
        LocalBroadcastManager.getInstance(U16gwSDK.getContext())
                .unregisterReceiver(mLogInFinishReceiver!!)
        mLogInFinishReceiver = null
    }

    /**
     * 多端登录监听, 页面处于暂停状态时关闭
     */
    override fun onLogInIntent(intent: Intent?) {
        when (intent?.action) {
            // Example: screen A is paused when screen B resumes and broadcasts; A sees isPaused
            // true, marks itself replaced and finishes, so only B's later onDestroy calls
            // endLogin. Other actions are ignored.
            LogInFinishReceiver.LOGIN_OVER_MORE_FINISH -> if (isPaused) {
                isReplaced = true
                finish()
            }
        }
    }

    /**
     * Null whenever no receiver is registered for this instance.
     */
    private var mLogInFinishReceiver: LogInFinishReceiver? = null
}
