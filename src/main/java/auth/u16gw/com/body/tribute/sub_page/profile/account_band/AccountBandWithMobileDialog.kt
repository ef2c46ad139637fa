/*
 * Shows a dialog that binds a mobile number to the account through an SMS code. The user picks a
 * country code from a side popup and enters a number. Tapping the code button validates the number
 * and posts to /sms. A JSON reply there starts a countdown that relabels the button on each tick
 * and restores it at the end. The bind button posts the number and code to /bind. The single
 * isBindOver callback gets true on a successful bind, and onDismiss stops the timer and sends
 * false on every dismissal, including the one that follows that success.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.hideSysUI
import auth.u16gw.com.base.apply.timer.EndTimerListener
import auth.u16gw.com.base.apply.timer.ITimerListener
import auth.u16gw.com.base.apply.timer.TimerDelegate
import auth.u16gw.com.base.gadgets.EditTextWithDeleteV2
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.util.JPlayUtil
import auth.u16gw.com.body.util.country_code.CountryCodePanelPop
import auth.u16gw.com.body.util.country_code.CountryCodingV2

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import java.util.Locale

import org.json.JSONObject

/**
 * The dialog is its own tick and end listener, so the countdown reaches the views through onTimer
 * and onTheEnd.
 */
class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    private var mobileBanding: TextView? = null
    private var mobileTvInputFrame: View? = null

    private var mCountryCode: TextView? = null
    private var mAuthCode: TextView? = null
    private var mAuthCodeInput: EditTextWithDeleteV2? = null
    private var mobileTvInput: EditTextWithDeleteV2? = null

    /**
     * The host sets this after construction; until it does, both the bind result and the dismissal
     * are reported to no one.
     */
    var isBindOver: ((Boolean) -> Unit)? = null

    /**
     * Starts from the current country from JPlayUtil and is replaced by the popup's selection. Its
     * onCode is what the label shows, and its code is sent as sms_area and checked in checkMobile.
     */
    private var mCurrentCountryCode: CountryCodingV2 = JPlayUtil.createCurrentCountryCode()
    /**
     * Holds the "type" field of the last /sms reply.
     */
    private var mType = ""

    /**
     * One timer is reused for every code request; startTimer sets its listeners and duration again
     * each time.
     */
    private val mJsTimer = TimerDelegate.newInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is built from it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onStart() {
        super.onStart()
        // The theme is applied in onStart because the dialog's window exists by then.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.main_account_band_with_mobile_pop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mobileBanding = view.findViewById(R.id.sw_mobile_banding)
        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)

        mCountryCode = view.findViewById(R.id.tvCountryCode)
        mAuthCode = view.findViewById(R.id.sw_mobile_reg_code)
        mAuthCodeInput =
            view.findViewById<EditTextWithDeleteV2>(R.id.sw_mobile_reg_et)
        mobileTvInput = view.findViewById<EditTextWithDeleteV2>(R.id.mobileTv)

        // A tap on the root view closes the dialog; children with their own click listeners take
        // their taps first.
        view.setOnClickListener {
            dismiss()
        }

        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener { if (DebouncingUtils.isValid(it)) showCountryCode() }

        // checkMobile shows its own toast when it refuses, so a bad number never reaches the
        // network.
        mAuthCode?.setOnClickListener { if (DebouncingUtils.isValid(it) && checkMobile()) onVerify() }

        mobileBanding?.setOnClickListener { if (DebouncingUtils.isValid(it)) onBanding() }

        // Both watchers apply the same rule, so the bind button is enabled only when both fields
        // are non-empty; for example, a typed number with an empty code leaves it disabled.
        mobileTvInput?.editor?.onAfterTextChanged = {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }

        mAuthCodeInput?.editor?.onAfterTextChanged = {
            val mobile = mobileTvInput?.textString ?: ""
            val code = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && code.isNotEmpty()
        }
    }

    /**
     * Posts only the number and the code; the selected area goes out only with the /sms request.
     */
    private fun onBanding() {
        val mobile = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""
        RestClient.builder(DataConvert<String>())
            .url("/bind")
            .params("user", mobile)
            .params("code", code)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    ToastView.toastInfo(
                        U16gwSDK.getContext(),
                        U16gwSDK.getContext().getString(R.string.str_binding_success_hint)
                    )
                    // Reports true before dismiss(), whose onDismiss then also reports false.
                    isBindOver?.invoke(true)
                    dismiss()
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(U16gwSDK.getContext(), msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        U16gwSDK.getContext(),
                        U16gwSDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .loader(requireActivity())
            .build()
            .post()
    }

    private fun onVerify() {
        val mobile = mobileTvInput?.textString ?: ""

        RestClient.builder(DataConvert<String>())
            .url("/sms")
            .params("user", mobile)
            .params("type", "bind")
            .params("sms_area", mCurrentCountryCode.code)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    // A null body is ignored with no toast and no countdown.
                    response?.let {
                        try {
                            // A parse error is caught here and shown with the same toast as a
                            // network failure.
                            onVerifyPars(it)
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            ToastView.toastInfo(
                                U16gwSDK.getContext(),
                                U16gwSDK.getContext()
                                    .getString(R.string.str_network_connection_exception)
                            )
                        }
                    }
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    ToastView.toastInfo(U16gwSDK.getContext(), msg)
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    ToastView.toastInfo(
                        U16gwSDK.getContext(),
                        U16gwSDK.getContext().getString(R.string.str_network_connection_exception)
                    )
                }
            })
            .loader(requireActivity())
            .build()
            .post()
    }

    private fun onVerifyPars(response: String) {
        // Parsed first, so a reply that isn't JSON leaves both buttons as they were.
        val resultObj = JSONObject(response)
        // Clickability is toggled here, separately from the enabled state the text watchers
        // control, so the bind button needs both to act.
        mAuthCode?.isClickable = false
        mobileBanding?.isClickable = true

        // optInt yields 0 when "time" is missing or not numeric; a reply of {"time":60} gives a
        // 60L countdown.
        val time = resultObj.optInt("time").toLong()
        mType = resultObj.optString("type")
        startTimer(time)
    }

    private fun startTimer(time: Long) {
        // Setting the listeners on every start keeps the reused timer pointed at this dialog.
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * The counter fills the placeholder of the countdown string, so a tick of 42 puts "42" into
     * the label.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text = U16gwSDK.getContext()
            .getString(R.string.str_reget_verification_code_count_down, counter.toString())
    }

    /**
     * Runs when the countdown finishes. It lets the user request a new code and makes the bind
     * button unclickable again until the next reply.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.str_reget)
    }

    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""
        val isValid: Boolean
        // Locale.CHINA.country is "CN", so only that area gets the exact mobile-number pattern.
        // Any other area needs just a non-empty number, and each branch shows its own hint.
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            isValid = RegexUtils.isMobileExact(mobile)

            if (isValid.not()) {
                ToastView.toastInfo(
                    U16gwSDK.getContext(),
                    U16gwSDK.getContext().getString(R.string.str_illegal_phone_number_hint)
                )
            }
        } else {
            isValid = mobile.isNotEmpty()
            if (isValid.not()) {
                ToastView.toastInfo(
                    U16gwSDK.getContext(),
                    U16gwSDK.getContext().getString(R.string.str_illegal_phone_number_hint_1)
                )
            }
        }

        return isValid
    }

    private fun showCountryCode() {
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(CountryCodePanelPop(requireContext()).apply {
                // The width comes from the input frame, or 0 if that view is missing.
                setW(mobileTvInputFrame?.width ?: 0)
                setMCurrentCountryCode(mCurrentCountryCode)
                // The label and the stored country are updated together, so the next /sms request
                // and checkMobile use the new code.
                setCallback {
                    mCountryCode?.text = it.onCode
                    mCurrentCountryCode = it
                }
            })
            .show()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The activity may be gone by the time the dialog is dismissed, and requireActivity then
        // throws; the catch lets the timer stop and the callback still run.
        try {
            requireActivity().hideSysUI()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stopping the timer keeps ticks from writing to the views after the dialog has closed.
        stopTimer()
        isBindOver?.invoke(false)
    }

    companion object {
        /**
         * Gives the dialog an empty arguments Bundle, so it can be recreated by the fragment
         * manager without a custom constructor.
         */
        fun newInstance(): AccountBandWithMobileDialog {
            val dialog = AccountBandWithMobileDialog()
            val args = Bundle()
            dialog.arguments = args
            return dialog
        }
    }
}
