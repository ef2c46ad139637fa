/*
 * Builds a login screen that switches between an account panel and a mobile panel through a tab
 * bar and a ViewSwitcher, and also starts third-party and guest logins. initView creates both
 * child holders and gives them callbacks that read the agreement checkbox and the stored account
 * user back from this holder. The third-party managers hand a LoginData to onSuccessData, which
 * posts it to /loginthird, while the quick-login dialog can post to /tourist instead. Results go
 * to the hosting context when it implements UserLoginContentProxy. The checkbox state is read from
 * and written to the context when it implements UserLoginEventProxy.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.otherlogin.LoginData
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.TabEntity
import auth.u16gw.com.base.bean.UserLoginContentProxy
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.view_holder.JPlayV2WebViewViewHolder
import auth.u16gw.com.body.ring_up.LoginAlertDialog
import auth.u16gw.com.body.ring_up.UserLoginEventProxy
import auth.u16gw.com.body.util.HttpImpl
import auth.u16gw.com.body.util.HttpRequestFrame
import auth.u16gw.com.neck.common_util.ChannelUtil
import auth.u16gw.com.neck.third_log_in.FaceBookSdkManager
import auth.u16gw.com.neck.third_log_in.GoogleSdkManager
import auth.u16gw.com.neck.third_log_in.JPlayTwitterManager
import auth.u16gw.com.neck.third_log_in.LineSdkManager
import auth.u16gw.com.neck.third_log_in.TiktokManager

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback

class LoginViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView), View.OnClickListener, OnTabSelectListener {

    /**
     * Unregistered and reset to null whenever this holder leaves its parent, through either
     * removal path.
     */
    private var mIdGameInSignInResult: ActivityResultLauncher<String>? = null
    private var mLoginFl: FrameLayout? = null
    private var mMobileLogin: MobileV2LoginViewHolder? = null
    private var mAccount: AccountV2LoginViewHolder? = null
    /**
     * Index of the child the ViewSwitcher currently shows; showLayer compares the selected tab
     * against it to decide how to move.
     */
    private var showIndex: Int = 0
    /**
     * Also guards onSuccessData: while isHttpsRequest is true, a second third-party login is
     * refused instead of posted.
     */
    private var mLoading: HttpRequestFrame? = null
    private var mCommonTabLayout: CommonTabLayout? = null
    /**
     * Stored by setUser and read lazily through the account panel's onAccountUser callback, so a
     * user set after initView is still seen.
     */
    private var mAccountUser: LogInUser? = null
    private var mCheckbox: CheckBox? = null
    private var mViewSwitcher: ViewSwitcher? = null

    override fun getLayoutId(): Int {
        return R.layout.main_login
    }

    override fun initView() {
        mLoading = mContentView?.findViewById(R.id.mLoading)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCommonTabLayout = mContentView?.findViewById(R.id.mCommonTabLayout)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.sw_login_fl)


        // Restores the checkbox before its listener is attached, so the restore does not echo back
        // into setAgreeUserDeal.
        onReViews()

        // Keeps the context's agreement flag in step with every user toggle of the checkbox.
        mCheckbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (mContext is UserLoginEventProxy) {
                mContext.setAgreeUserDeal(isChecked)
            }
        }


        initListener()


        mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)?.let {
            mMobileLogin = MobileV2LoginViewHolder(mContext, it)
            // Answers true only when the checkbox is checked, and shows the tip toast otherwise; a
            // missing checkbox counts as unchecked.
            mMobileLogin?.onPolicyAgree = setOnPolicyAgree@{
                val isChecked = mCheckbox?.isChecked == true
                if (!isChecked) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                }
                return@setOnPolicyAgree isChecked
            }
            mMobileLogin?.addToParent(this)
        }

        mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)?.let {
            mAccount = AccountV2LoginViewHolder(mContext, it)
            // Returns whatever mAccountUser holds at call time, not a copy taken here.
            mAccount?.onAccountUser = setOnAccountUser@{
                return@setOnAccountUser mAccountUser
            }
            mAccount?.addToParent(this)
            mAccount?.onPolicyAgree = setOnPolicyAgree@{
                val isChecked = mCheckbox?.isChecked == true
                if (!isChecked) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                }
                return@setOnPolicyAgree isChecked
            }
            mAccount?.registerAction = {
                onToRegister()
            }
            mAccount?.forgetAction = {
                onToForget()
            }
        }


        // showLayer uses these tab positions directly as ViewSwitcher child indices.
        mCommonTabLayout?.setTabData(arrayListOf<CustomTabEntity>(TabEntity(R.string.account_log_in), TabEntity(R.string.mobile_log_in)))
        mCommonTabLayout?.currentTab = showIndex
        mCommonTabLayout?.setOnTabSelectListener(this)
        // Here currentTab equals showIndex, so the difference is 0 and nothing switches; the call
        // only records the index.
        showLayer()
    }

    override fun onTabSelect(position: Int) {
        showLayer()
    }

    /**
     * Moves the switcher by the signed gap between the new tab and showIndex. For example,
     * showIndex 0 and tab 1 gives 1, so it calls showNext; going back from 1 to 0 gives -1, so it
     * calls showPrevious; a gap of 0 leaves the view alone; any larger jump sets displayedChild
     * directly.
     */
    private fun showLayer() {
        val i = mCommonTabLayout?.currentTab ?: 0

        if (i - showIndex == 1) {
            mViewSwitcher?.showNext()

        } else if (i - showIndex == -1) {
            mViewSwitcher?.showPrevious()

        } else if (i - showIndex == 0) {

        } else {
            mViewSwitcher?.displayedChild = i
        }

        showIndex = i
    }


    /**
     * Opens the reset-password holder on top of this screen's content view.
     */
    private fun onToForget() {
        ForgetPassWordV2ViewHolder(mContext, mParentView).addToParent(mContentView)
    }

    private fun onToRegister() {
        RegisterViewHolder(mContext, mParentView).addToParent(mContentView)
    }

    private fun initListener() {


        // Both flags fall back to false when the configurator has no game background.
        val isTourist =
            U16gwSDK.getConfigurator().getGameBackground()?.isTouristOn() ?: false
        val onLd = U16gwSDK.getConfigurator().getGameBackground()?.isOnLD() ?: false



        for (id in intArrayOf(
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.sw_google,
            R.id.sw_facebook,
            R.id.sw_twitter,
            R.id.sw_line,
            R.id.sw_tiktok,
            R.id.tv_other_login_frame,
            R.id.tv_other_login_ld
        )) {
            val view = mContentView?.findViewById<View>(id)
            view?.setOnClickListener(this)

            // On the Google channel, the Facebook, Twitter and Line buttons are hidden, but their
            // click listener is still attached.
            if (HttpImpl.getInstance().isGoogleChanel() && googleChannelHiddenIds().contains(id)) {
                view?.visibility = View.GONE
            }
            if (R.id.tv_other_login_ld == id) {
                if (!onLd) {
                    view?.visibility = View.GONE
                } else {
                    view?.visibility = View.GONE
                }
            }
            // The quick-login entry is shown only when tourist mode is on.
            if (!isTourist && touristOnlyIds().contains(id)) {
                view?.visibility = View.GONE
            }
        }
    }

    private fun logInByBoxLogin(id: Int) {
    }

    private fun touristOnlyIds(): IntArray {
        return intArrayOf(R.id.tv_other_login_frame)


    }

    private fun googleChannelHiddenIds(): ArrayList<Int> {
        return arrayListOf(R.id.sw_facebook, R.id.sw_twitter, R.id.sw_line)
    }

    /**
     * Centers this screen and makes it fill its parent in both directions.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val p = super.layoutParams()
        p.gravity = Gravity.CENTER
        p.height = ViewGroup.LayoutParams.MATCH_PARENT
        p.width = ViewGroup.LayoutParams.MATCH_PARENT
        return p
    }

    /**
     * Every branch that acts first passes DebouncingUtils.isValid for that view, so rapid repeat
     * taps on the same button are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }

            R.id.tv_other_login_frame -> {
                if (DebouncingUtils.isValid(v)) {
                    showFastLoginDialog()
                }
            }

            R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.tv_other_login_ld -> {
            }

            // Google does its own checkbox check and does not pass through onBeforeLogin, so it
            // skips the first-launch dialog.
            R.id.sw_google -> {
                if (DebouncingUtils.isValid(v)) {
                    onSignByGoogle(v.id)
                }
            }

            R.id.sw_facebook -> {
                if (DebouncingUtils.isValid(v)) {
                    onBeforeLogin { onFacebookLogIn() }
                }
            }
            R.id.sw_twitter -> {
                if (DebouncingUtils.isValid(v)) {
                    onBeforeLogin { onTwitterLogIn() }
                }
            }
            R.id.sw_line -> {
                if (DebouncingUtils.isValid(v)) {
                    onBeforeLogin { onLineLogIn() }
                }
            }
            R.id.sw_tiktok -> {
                if (DebouncingUtils.isValid(v)) {
                    onBeforeLogin { enterTiktok() }
                }
            }
        }
    }

    /**
     * mContext must be an Activity, or the cast throws ClassCastException.
     */
    private fun onTwitterLogIn() {
        JPlayTwitterManager.getInstance().logIn(mContext as Activity,
            object : JPlayTwitterManager.AuthTwitterCallback {
                override fun success(mLoginData: LoginData) {
                    onSuccessData(mLoginData)
                }
            })
    }

    private fun enterTiktok() {
        TiktokManager.instance.logIn(mContext as Activity,
            object : TiktokManager.TiktokLoginCallBack {
                override fun onAccessToken(loginData: LoginData) {
                    onSuccessData(loginData)
                }
            })
    }

    private fun onPolicy() {
        JPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(ApiPath.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onServer() {
        JPlayV2WebViewViewHolder(mContext, mParentView).setWebUrl(ApiPath.serviceUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Both removal overrides release the result launcher after the base removal.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    private fun onUnRegisterForSignInResult() {
        mIdGameInSignInResult?.unregister()
        mIdGameInSignInResult = null
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) {
            onSuccessData(it)
        }
    }

    private fun onSignByGoogle(id: Int) {


        // A null checkbox makes this comparison false, so the login goes ahead; only an existing,
        // unchecked box blocks it, with a long Toast.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.tip), Toast.LENGTH_LONG).show()
            return
        }
        GoogleSdkManager.getInstance().auth(mContext) {
            onSuccessData(it)
        }
    }

    /**
     * Sends one third-party identity to the server and hands the resulting user to the host.
     * Success, error and failure all call showContent, so the loading state always ends once the
     * request finishes.
     */
    private fun onSuccessData(loginData: LoginData) {
        if (this@LoginViewHolder.mLoading?.isHttpsRequest() == true) {
            ToastView.toastInfo(U16gwSDK.getContext(),
                U16gwSDK.getContext().getString(R.string.on_request_waiting))
            return
        }

        this@LoginViewHolder.mLoading?.showLoading()

        // A null channel is sent as an empty "inv" value rather than left out.
        RestClient.builder(DataConvert(LogInUser::class.java)).url("/loginthird")
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .params("openid_login_type", loginData.mOpenID)
            .params("login_type", loginData.mType)
            .params("nickname", loginData.mNickName)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    this@LoginViewHolder.mLoading?.showContent()
                    // Tags the returned user with the provider type taken from LoginData; if the
                    // response is null, the tag is skipped and the proxy still receives null.
                    response?.mLogInType = loginData.mType
                    onLoginContentProxy()?.onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {

                    this@LoginViewHolder.mLoading?.showContent()

                    ToastView.toastInfo(U16gwSDK.getContext(), msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {

                    this@LoginViewHolder.mLoading?.showContent()

                    ToastView.toastInfo(U16gwSDK.getContext(),
                        U16gwSDK.getContext()
                            .getString(R.string.str_network_connection_exception))
                }
            })
            .build()
            .post()
    }


    /**
     * Gate for Facebook, Twitter, Line and TikTok logins. Passing true for boolean skips the
     * checkbox test, but the click handlers use the default false.
     */
    private fun onBeforeLogin(
        boolean: Boolean = false,
        callback: (() -> Unit)?,
    ) {

        if (mCheckbox?.isChecked == false && !boolean) {
            ToastView.toastInfo(U16gwSDK.getContext(),
                U16gwSDK.getContext().resources.getString(R.string.tip))
            return
        }
        // On first launch, the callback runs only from the dialog's dismiss handler, and only if
        // the dialog reports agreement. The first-launched flag is cleared only in that case, so
        // closing the dialog without agreeing shows it again on the next tap.
        if (U16gwSDK.getConfigurator().isFirstLaunched()) {
            val dialog = LoginAlertDialog(mContext)
            XPopup.Builder(mContext)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        if (dialog.isAgree) {
                            U16gwSDK.getConfigurator().firstLaunched(false)
                            callback?.invoke()
                        }
                    }
                })
                .hasBlurBg(true)
                .asCustom(dialog)
                .show()
            // Returning here stops the callback from also running straight away, before the dialog
            // is answered.
            return
        }
        callback?.invoke()
    }

    private fun showFastLoginDialog() {
        // The account choice and the quick choice are checked separately, so a result that reports
        // both would do both.
        FastLoginHolderView(mContext, mParentView).setListener {
            if (it.isAccountLogin()) {
                //账号
                mCommonTabLayout?.currentTab = 0
                // Setting the tab in code fires no select listener.
                showLayer()
            }
            if (it.isQuicklyLogin()) {
                //游客
                touristLogin()
            }
        }.addToParent(mContentView)
    }

    /**
     * Guest login uses RestClient's own loader instead of mLoading, so it has no in-flight guard
     * and sets no mLogInType on the user.
     */
    private fun touristLogin() {
        RestClient.builder(DataConvert(LogInUser::class.java)).url("/tourist")
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLoginContentProxy()?.onLogInUser(response)
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(U16gwSDK.getContext(), msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(U16gwSDK.getContext(),
                        U16gwSDK.getContext()
                            .getString(R.string.str_network_connection_exception))
                }
            })
            .build()
            .post()
    }


    /**
     * When the context does not implement UserLoginContentProxy this returns null, and login
     * results are silently dropped by the safe calls.
     */
    private fun onLoginContentProxy(): UserLoginContentProxy? {
        return if (mContext is UserLoginContentProxy) {
            mContext
        } else null
    }


    override fun onTabReselect(position: Int) {

    }

    /**
     * Called from initView and again whenever the base class re-shows the view, so the checkbox
     * follows the context's stored agreement.
     */
    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = mContext.isAgreeUserDeal()
        }
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun setUser(account: LogInUser): LoginViewHolder {
        this.mAccountUser = account
        return this
    }

    override fun onRemove() {
        super.onRemove()
        // Stops the loading frame's timer when the holder is removed.
        mLoading?.endTimer()
    }


}
