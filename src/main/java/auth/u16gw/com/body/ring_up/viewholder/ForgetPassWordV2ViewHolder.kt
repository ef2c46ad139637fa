/*
 * Resets a password in two requests. The code button checks that a mobile number was typed and
 * posts it to /sms. On success the button is disabled and a countdown starts; its ticks rewrite
 * the button label, and its end makes the button clickable again. The submit button checks the
 * fields in order, posts the account, mobile, code and new password to /forgetPassword, and closes
 * the page on success. Removing the page stops the timer.
 */
package auth.u16gw.com.body.ring_up.viewholder

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.timer.EndTimerListener
import auth.u16gw.com.base.apply.timer.ITimerListener
import auth.u16gw.com.base.apply.timer.TimerDelegate
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.body.util.JPlayUtil

import org.json.JSONObject

/**
 * 忘记密码: an SMS code to the account's bound mobile (/sms, type forget), then /forgetPassword
 * sets the new password; the page closes back to the login.
 */
class ForgetPassWordV2ViewHolder(context: Context, mParentView: ViewGroup) : AbsViewHolder(context, mParentView),
    View.OnClickListener, ITimerListener, EndTimerListener {

    private var mAccount: EditTextWithDeleteV2? = null
    private var mMobile: EditTextWithDeleteV2? = null
    private var mAuthCode: EditTextWithDeleteV2? = null
    private var mPass: EditTextWithDeleteV2? = null
    private var mConfirmPass: EditTextWithDeleteV2? = null
    private var mAuthCodeBtn: TextView? = null
    /**
     * One timer for the page; this holder is set as its tick and end listener each time a code is
     * sent.
     */
    private val mTimer = TimerDelegate.newInstance()

    override fun getLayoutId(): Int = R.layout.main_forget_pass_word_v2_view_holder

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.sw_account)
        mMobile = mContentView?.findViewById(R.id.mobileTv)
        mAuthCode = mContentView?.findViewById(R.id.sw_auth_code)
        mPass = mContentView?.findViewById(R.id.sw_pass)
        mConfirmPass = mContentView?.findViewById(R.id.sw_confirm_pass)
        mAuthCodeBtn = mContentView?.findViewById(R.id.sw_auth_code_btn)
        for (id in intArrayOf(R.id.sw_page_back, R.id.sw_auth_code_btn, R.id.btn_login)) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.sw_page_back -> removeFromParent()
            // Only the mobile field is checked before a code is requested; the account is not sent
            // to /sms.
            R.id.sw_auth_code_btn -> if (checkMobile()) onVerify()
            R.id.btn_login -> onReset()
        }
    }

    private fun toast(res: Int) = ToastView.toastInfo(mContext, mContext.getString(res))

    private fun checkMobile(): Boolean {
        if (mMobile?.textString.isNullOrEmpty()) {
            toast(R.string.str_illegal_phone_number_hint_1)
            return false
        }
        return true
    }

    private fun onVerify() {
        // Fallback countdown length, used when the reply has no usable time.
        val waiting = mContext.resources.getInteger(R.integer.base_waiting_time)
        RestClient.builder(DataConvert<Any>())
            .url("/sms")
            .params("user", mMobile?.textString ?: "")
            .params("type", "forget")
            .params("sms_area", JPlayUtil.createCurrentCountryCode().onCode)
            .loader(mContext)
            .successJsonRaw {
                val time = try {
                    // optInt falls back when the key is missing or not a number, and a null or
                    // malformed body throws in the constructor, so the catch gives the same
                    // fallback. Example: a body with time 60 gives 60, and an empty object gives
                    // the resource value.
                    JSONObject(it ?: "").optInt("time", waiting)
                } catch (e: Exception) {
                    waiting
                }
                // The button stays unclickable until onTheEnd; it is disabled only after success,
                // so a failed request leaves it usable.
                mAuthCodeBtn?.isClickable = false
                mTimer.setTimerListener(this)
                mTimer.setEndTimerListener(this)
                mTimer.setDuration(time.toLong())
                mTimer.setIsCountDown(true)
                mTimer.startTimer()
            }
            .error { _, msg -> ToastView.toastInfo(mContext, msg) }
            .failure { toast(R.string.str_network_connection_exception) }
            .build()
            .post()
    }

    private fun onReset() {
        val account = mAccount?.textString ?: ""
        val pass = mPass?.textString ?: ""
        // Checks run in order and the first failure shows a toast and stops: empty account or
        // password, empty mobile, empty code, then mismatched confirmation. Example: with account
        // and password set but no mobile, only the phone hint appears.
        when {
            account.isEmpty() || pass.isEmpty() -> return toast(R.string.str_name_or_password_not_null_hint)
            !checkMobile() -> return
            mAuthCode?.textString.isNullOrEmpty() -> return toast(R.string.str_enter_verification_code_alert)
            // A null confirmation field is unequal to any password, so it also stops here.
            mConfirmPass?.textString != pass -> return toast(R.string.str_password_unequal_hint)
        }
        RestClient.builder(DataConvert<Any>())
            .url("/forgetPassword")
            .params("user", account)
            .params("mobile", mMobile?.textString ?: "")
            .params("code", mAuthCode?.textString ?: "")
            .params("pass", pass)
            .loader(mContext)
            .successJsonRaw {
                toast(R.string.str_reset_password_success_hint)
                // The page closes only on success; on error or failure the fields stay for another
                // try.
                removeFromParent()
            }
            .error { _, msg -> ToastView.toastInfo(mContext, msg) }
            .failure { toast(R.string.str_network_connection_exception) }
            .build()
            .post()
    }

    override fun onTimer(counter: Long) {
        mAuthCodeBtn?.text = mContext.getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    override fun onTheEnd() {
        mAuthCodeBtn?.isClickable = true
        mAuthCodeBtn?.setText(R.string.str_reget)
    }

    override fun onRemove() {
        // Stopping the timer on removal keeps ticks from writing to a page that is gone, including
        // when the user backs out during the countdown.
        super.onRemove()
        mTimer.stopTimer()
    }
}
