/*
 * Builds the password form as an AbsViewHolder and lets the caller read what was typed. initView
 * fills the account label and shows or hides the old-password frame from the two public fields, so
 * both must be set before initView runs; changing them later does not touch the view. The three
 * getters read the fields live and give null until initView has found them.
 */
package auth.u16gw.com.body.tribute.sub_page.profile.password_setting.viewholder

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder

/**
 * The password fields. onAccountTxt and onResetPw are set before it is added: the account shows
 * above the fields, and the old password field shows only when a password is already set.
 */
class PasswordSettingViewHolder(activity: Activity, mParentView: ViewGroup) : AbsViewHolder(activity, mParentView) {

    var onAccountTxt: String = ""
    var onResetPw: Boolean = false

    private var mPrimaryPw: EditText? = null
    private var mNewPw: EditText? = null
    private var mConfirmPw: EditText? = null

    /**
     * Read fresh on each call, not cached; null before initView or when the layout has no such
     * field.
     */
    val primaryPw: String?
        get() = mPrimaryPw?.text?.toString()
    val newPw: String?
        get() = mNewPw?.text?.toString()
    val confirmPw: String?
        get() = mConfirmPw?.text?.toString()

    override fun getLayoutId(): Int = R.layout.main_password_setting_view_holder

    override fun layoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun initView() {
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mContentView?.findViewById<TextView>(R.id.password_setting_account)?.text = onAccountTxt
        // GONE rather than INVISIBLE, so the hidden frame takes no space in the form.
        mContentView?.findViewById<View>(R.id.password_setting_primary_pw_frame)?.visibility =
            if (onResetPw) View.VISIBLE else View.GONE
    }
}
