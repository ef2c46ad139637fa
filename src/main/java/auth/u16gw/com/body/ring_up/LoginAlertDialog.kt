/*
 * Shows a centered consent popup whose message joins a protocol text from the SDK's game API
 * config with a privacy sentence, bolding the privacy part and colouring the tip inside it, which
 * also opens the policy page in a web view when tapped. Agreeing records isAgree and dismisses the
 * popup; refusing keeps it open and swaps the first layout for the second.
 */
package auth.u16gw.com.body.ring_up

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.JssSpannableString
import auth.u16gw.com.base.config.ApiPath
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.SevenGioChiWebViewActivity

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

class LoginAlertDialog(context: Context) : CenterPopupView(context),
        View.OnClickListener {

    /**
     * Read by the caller after dismissal; only the agree button sets it to true, and that button
     * also dismisses the popup.
     */
    var isAgree = false

    private var mFirstLayout: View? = null
    private var mSecondLayout: View? = null

    override fun onCreate() {
        super.onCreate()

        mFirstLayout = findViewById(R.id.mFirstLayout)
        mSecondLayout = findViewById(R.id.mSecondLayout)

        for (i in intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)) {
            findViewById<View>(i).setOnClickListener(this)
        }

        val textView = findViewById<TextView>(R.id.tv_message_content)
        // Without a link movement method the clickable span set below would not react to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        var protocol = U16gwSDK.getConfigurator().getGameApiUrl()?.protocol ?: ""
        // The configured text may hold two-character backslash-n sequences; each becomes a real
        // line break here.
        if (protocol.isNotEmpty()) protocol = protocol.replace("\\n", "\n")

        val mTip = U16gwSDK.getContext().getString(R.string.login_tip_2)
        // mTip is put into the privacy string as a format argument, so it is a substring of
        // mPrivacyPolicy and can be styled inside it.
        val mPrivacyPolicy = U16gwSDK.getContext().getString(
            R.string.str_login_alert_dialog_content,
            mTip
        )

        val idealSpannableString =
                JssSpannableString(context, "${protocol}${mPrivacyPolicy}")
                        .first(mPrivacyPolicy)
                        .bold()
                        .first(mTip)
                        .textColor(R.color.j_user_ideal)

        textView.text = idealSpannableString.onClick(textView, R.color.j_user_ideal) {
            SevenGioChiWebViewActivity.entry(
                    U16gwSDK.getContext(),
                    leftTitle = U16gwSDK.getContext().getString(R.string.str_privacy_policy),
                    url = ApiPath.policyUrl()
            )
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.main_login_alert_dialog
    }

    override fun getMaxWidth(): Int {
        // Caps the width at 60 percent of the screen, e.g. 648 px on a screen 1080 px wide.
        return (ScreenUtils.getScreenWidth() * 0.6f).toInt()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_agree -> {
                isAgree = true
                dismiss()
            }
            R.id.btn_nu_agree -> {
                isAgree = false
                mSecondLayout?.visibility = View.VISIBLE
                mFirstLayout?.visibility = View.GONE
            }
        }
    }
}
