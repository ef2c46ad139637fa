/*
 * Runs a phone-number login screen that uses an SMS code. The user picks a country code from a
 * popup, then enters a mobile number. Requesting a code validates the number, posts to /sms,
 * disables the code button and starts a countdown whose ticks and end update that button. Tapping
 * next checks the agreement checkbox, the number, the onPolicyAgree gate and the code, then posts
 * to /mobile and hands the LogInUser to the context. mCurrentCountryCode is shared by validation,
 * both requests and the label, and the timer is stopped on clear and on removal.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.timer.EndTimerListener
import auth.u16gw.com.base.apply.timer.ITimerListener
import auth.u16gw.com.base.apply.timer.TimerDelegate
import auth.u16gw.com.base.bean.LogInUser
import auth.u16gw.com.base.bean.UserLoginContentProxy
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderContentView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.view_holder.JPlayV2WebViewViewHolder
import auth.u16gw.com.body.ring_up.UserLoginEventProxy
import auth.u16gw.com.body.util.JPlayUtil
import auth.u16gw.com.body.util.country_code.CountryCodePanelPop
import auth.u16gw.com.neck.common_util.ChannelUtil
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import java.util.Locale
import org.json.JSONObject

/**
 * Serves as its own click handler and as the timer's tick and end listener, so startTimer passes
 * this to the delegate.
 */
class MobileV2LoginViewHolder(context: Context, mParentView: ViewGroup) :
    AbsViewHolder(context, mParentView), View.OnClickListener, ITimerListener,
    EndTimerListener {

    /**
     * Agreement checkbox whose state is mirrored into the context's isAgreeUserDeal when the
     * context is a UserLoginEventProxy.
     */
    private var mCheckbox: CheckBox? = null

    private var mAuthCode: EditTextWithDeleteV2? = null

    /**
     * Request-code button; onVerifyPars makes it unclickable, and onTheEnd or clear make it
     * clickable again.
     */
    private var getAuthCode: Button? = null

    /**
     * Read only by showCountryCode, to size the popup and set its anchor height.
     */
    private var mInputMobileFrame: View? = null

    private var tvCountryCode: TextView? = null

    private var mobileTv: EditTextWithDeleteV2? = null

    private var verifyNext: TextView? = null

    /**
     * Set by the caller as a final gate before login. If it is null, invoke yields null, which is
     * not true, so onLogIn is never reached.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * Replaced by the popup callback. Its code is compared with Locale.CHINA.country in
     * checkMobile, and onCode is shown in the label and sent as sms_area.
     */
    private var mCurrentCountryCode = JPlayUtil.createCurrentCountryCode()

    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    override fun getLayoutId(): Int {
        return R.layout.main_mobile_v2_login_view_holder
    }

    override fun initView() {

        mCheckbox = mContentView?.findViewById(R.id.checkbox)

        mAuthCode = mContentView?.findViewById(R.id.sw_mobile_reg_et)

        getAuthCode = mContentView?.findViewById(R.id.sw_mobile_reg_code)

        mInputMobileFrame = mContentView?.findViewById(R.id.mInputMobileFrame)

        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)

        tvCountryCode?.text = mCurrentCountryCode.onCode

        mobileTv = mContentView?.findViewById(R.id.mobileTv)

        verifyNext = mContentView?.findViewById(R.id.sw_mobile_verify_next)

        // Both text listeners compute the same flag, so next looks selected only when both fields
        // are non-empty. onClick does not read isSelected; it validates again on its own.
        mAuthCode?.setOnAfterTextChanged {

            val input = mobileTv?.textString

            val verify = mAuthCode?.textString

            val hasMobile = mobileTv != null && input != null && !input.isNullOrEmpty()

            val hasCode = mAuthCode != null && verify != null && !verify.isNullOrEmpty()

            verifyNext?.isSelected = hasMobile && hasCode
        }

        mobileTv?.setOnAfterTextChanged {
            val input = mobileTv?.textString
            val verify = mAuthCode?.textString
            val hasMobile = mobileTv != null && input != null && !input.isNullOrEmpty()
            val hasCode = mAuthCode != null && verify != null && !verify.isNullOrEmpty()
            verifyNext?.isSelected = hasMobile && hasCode
        }

        // The context keeps the agreement state so that onReViews can restore it when this holder
        // is shown again.
        mCheckbox?.setOnCheckedChangeListener { _, b ->
            if (mContext is UserLoginEventProxy) {
                mContext.isAgreeUserDeal = b
            }
        }
        // Runs after the checkbox listener is set, so restoring isChecked also writes the same
        // value back to the context.
        onReViews()

        // Each of these ids is looked up under mContentView and routed to onClick; an id that is
        // not found there is skipped by the safe call.
        val ids = intArrayOf(
            R.id.sw_mobile_verify_next,
            R.id.mCountryCode,
            R.id.sw_mobile_reg_code,
            R.id.sw_page_back, R.id.btn_tip,
            R.id.contact_sever
        )

        for (id in ids) {
            mContentView?.findViewById<View?>(id)?.setOnClickListener(this)
        }
    }

    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.contact_sever -> {
                // Debouncing stops a quick double tap from opening the service center twice.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.mCountryCode -> {
                showCountryCode(v)
            }

            R.id.sw_page_back -> {
                removeFromParent()
            }

            // The number is validated before any SMS request, so an invalid number never reaches
            // /sms.
            R.id.sw_mobile_reg_code -> {
                if (checkMobile()) {
                    onVerify()
                }
            }

            R.id.btn_tip -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }

            R.id.sw_mobile_verify_next -> {
                // The checkbox is checked first, so an unchecked box shows the tip and skips
                // number validation. If there is no checkbox, this check is skipped.
                if (mCheckbox != null && mCheckbox!!.isChecked == false) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.tip))
                    return
                }

                if (checkMobile()) {
                    if (onPolicyAgree?.invoke() == true) {
                        onLogIn()
                    }
                }

            }
        }
    }

    private fun showContactSever() {
        // Requires mContext to be an Activity, because the cast throws otherwise.
        U16gwSDK.userEvent().entryServerCenter(mContext as Activity)
    }

    private fun onPolicy() {
        JPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(ApiPath.policyUrl())
            .setTitleTxt(AppUtils.getAppName())
            .addToParent(mContentView)
    }

    /**
     * For the China country code the number must match RegexUtils.isMobileExact, so "12345" fails
     * with the illegal-number hint. For any other code only emptiness is rejected, so "12345"
     * passes.
     */
    private fun checkMobile(): Boolean {
        val mobile: String = mobileTv?.textString ?: ""

        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val isValid = RegexUtils.isMobileExact(mobile)
            if (!isValid) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint)
                )
            }
            return isValid
        } else {
            if (mobile.isNullOrEmpty()) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_illegal_phone_number_hint_1)
                )
                return false
            } else {
                return true
            }
        }
    }

    /**
     * Only checks that the code is not empty; its format is left to the server.
     */
    private fun checkAuthCode(): Boolean {

        val authCode: String = mAuthCode?.textString ?: ""

        if (TextUtils.isEmpty(authCode)) {
            val msg = U16gwSDK.getContext().getString(R.string.str_enter_verification_code_alert)
            ToastView.toastInfo(mContext, msg)
            return false
        }
        return true
    }

    private fun onLogIn() {
        if (checkAuthCode() == false)
            return
        onRegister()
    }

    /**
     * Sends the number, the code, the area code as a string and the channel, with an empty string
     * when there is no channel. On success the response, which may be null, goes to the context
     * only if it is a UserLoginContentProxy; otherwise it is dropped.
     */
    private fun onRegister() {

        val authCode = mAuthCode?.textString ?: ""

        val mobile = mobileTv?.textString ?: ""

        RestClient
            .builder(DataConvert(LogInUser::class.java))
            .url("/mobile")
            .params("user", mobile)
            .params("code", authCode)
            .params("sms_area", mCurrentCountryCode.onCode.toString())
            .params("inv", ChannelUtil.getChannel(mContext) ?: "")
            .loader(mContext)
            .success(object : ISuccess<LogInUser> {
                override fun onSuccess(response: LogInUser?) {
                    onLoginContentProxy()?.apply {
                        onLogInUser(response)
                    }
                }
            }).error { code, msg ->
                ToastView.toastInfo(mContext, msg)
            }
            .failure {
                val msg = U16gwSDK.getContext().getString(R.string.str_network_intgerruption_and_check__hint)
                ToastView.toastInfo(mContext, msg)
            }
            .build()
            .post()
    }

    private fun onLoginContentProxy(): UserLoginContentProxy? {
        if (mContext is UserLoginContentProxy) {
            return mContext
        }
        return null
    }

    /**
     * Opens a web view holder with the given title and URL on top of this content, the same way
     * onPolicy does.
     */
    private fun onWeb(title: String, web: String) {
        JPlayV2WebViewViewHolder(mContext, mParentView)
            .setWebUrl(web)
            .setTitleTxt(title)
            .addToParent(mContentView)
    }

    /**
     * Posts a login-type SMS request. The raw JSON reply is parsed by onVerifyPars, and a parse
     * exception shows the connection-error toast. A null reply does nothing, so the button stays
     * clickable.
     */
    private fun onVerify() {

        val user = mobileTv?.textString ?: ""

        RestClient
            .builder(DataConvert<Any>())
            .url("/sms")
            .params("user", user)
            .params("type", "login")
            .params("sms_area", mCurrentCountryCode.onCode)
            .successJsonRaw {
                if (it != null) {
                    try {
                        onVerifyPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            U16gwSDK.getContext().getString(R.string.str_network_connection_exception)
                        )
                    }
                }
            }
            .error { code, msg ->
                ToastView.toastInfo(mContext, msg)
            }
            .failure {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.str_network_connection_exception)
                )
            }
            .loader(mContext)
            .build()
            .post()

    }

    private fun onVerifyPars(string: String) {
        // The code button is made unclickable once the reply parses. Only onTheEnd() or clear()
        // make it clickable again.
        val js = JSONObject(string)
        getAuthCode?.isClickable = false
        // Uses the reply's "time" field when it is present and numeric, otherwise the
        // base_waiting_time resource. For example, {"time":60} gives a duration of 60.
        startTimer(js.optInt("time", U16gwSDK.getContext().resources.getInteger(R.integer.base_waiting_time)).toLong())
    }

    /**
     * Listeners and duration are set again before every start, so a new request restarts the
     * countdown with the server's latest value.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    private fun showCountryCode(v: View?) {
        val pop = CountryCodePanelPop(mContext)

        // The popup matches the input frame's width, and its anchor height is twice the frame
        // height; both fall back to 0 before layout.
        pop.w = mInputMobileFrame?.width ?: 0

        pop.mCurrentCountryCode = mCurrentCountryCode

        pop.setAnchorHeight((mInputMobileFrame?.height ?: 0) * 2)

        // The label and the shared country code are updated together, so the later validation and
        // requests use the new area.
        pop.callback = { countryCodeItem ->
            tvCountryCode?.text = countryCodeItem.onCode
            mCurrentCountryCode = countryCodeItem
        }

        // The popup is destroyed on dismiss, so each tap builds a fresh one from the current
        // country code.
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }

    /**
     * Stops the countdown when this holder leaves the screen.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    /**
     * Does the same when every holder is removed from the parent.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun onTimer(counter: Long) {
        // The remaining count is formatted into the retry text on each tick.
        getAuthCode?.text = U16gwSDK.getContext().getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Re-enables the button and shows the retry label once the countdown finishes.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.str_reget)
    }

    /**
     * Swaps visibility with no real animation: the previous holder is hidden and this one is
     * shown.
     */
    override fun enterInAnim(mPreView: ViewHolderContentView?) {
        mPreView?.visibility = View.GONE
        mContentView?.visibility = View.VISIBLE
    }

    /**
     * Reverses enterInAnim, showing the previous view again and hiding this one.
     */
    override fun exitAnim() {
        mContentView?.mPreView?.visibility = View.VISIBLE
        mContentView?.visibility = View.GONE
    }

    /**
     * Restores the checkbox from the context's stored agreement, so a choice made elsewhere
     * carries over.
     */
    override fun onReViews() {
        super.onReViews()
        if (mContext is UserLoginEventProxy) {
            mCheckbox?.isChecked = mContext.isAgreeUserDeal
        }
    }

}
