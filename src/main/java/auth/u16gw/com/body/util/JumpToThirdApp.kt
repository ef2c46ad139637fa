/*
 * Opens other installed apps by package name, or shows a toast when the app is missing.
 * onJumpToWechat starts a named activity explicitly, and the two Add methods use the package
 * manager's launch intent. A context from SevenWAppGlobals is used throughout, so each started
 * intent carries NEW_TASK.
 */
package auth.u16gw.com.body.util

import android.app.Application
import android.content.ComponentName
import android.content.Intent

import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.global.SevenWAppGlobals

import com.blankj.utilcode.util.AppUtils

object JumpToThirdApp {
    /**
     * Read once when the object is first used, so SevenWAppGlobals must have a context by then.
     */
    private val weiChatPackage: String =
        SevenWAppGlobals.getContext().getString(R.string.service_wechat_package)

    /**
     * Written only after onJumpToWechat starts the activity, so it holds the id from the last
     * successful jump.
     */
    var mWechatId: String = ""

    fun onJumpToWechat(mWechatId: String) {
        val assistantPackageName = weiChatPackage
        if (AppUtils.isAppInstalled(assistantPackageName)) {
            val context = SevenWAppGlobals.getContext()
            val intent = Intent(Intent.ACTION_VIEW)
            // Targets the ui.LauncherUI class inside the package directly, instead of asking the
            // package manager for its launch activity.
            val comp = ComponentName(assistantPackageName, "$assistantPackageName.ui.LauncherUI")
            intent.component = comp
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            context.startActivity(intent)
            // The parameter shadows the property, so this. is needed to store it.
            this.mWechatId = mWechatId
        } else {
            ToastView.toastInfo(SevenWAppGlobals.getContext(), SevenWAppGlobals.getContext().getString(R.string.no_wei_chat_app))
        }
    }

    fun onJumpToWechatAdd(mWechatId: String) {
        val assistantPackageName = weiChatPackage
        if (AppUtils.isAppInstalled(assistantPackageName)) {
            val intent: Intent? = SevenWAppGlobals.getContext().packageManager
                    .getLaunchIntentForPackage(assistantPackageName)
            // Assigning flags replaces whatever flags the launch intent carried with NEW_TASK
            // alone.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            SevenWAppGlobals.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(SevenWAppGlobals.getContext(), SevenWAppGlobals.getContext().getString(R.string.no_wei_chat_app))
        }
    }

    fun onJumpToLineAdd(mLineId: String) {
        // Hard-coded, unlike weiChatPackage, which comes from a string resource.
        val assistantPackageName = "jp.naver.line.android"
        if (AppUtils.isAppInstalled(assistantPackageName)) {
            val intent: Intent? = SevenWAppGlobals.getContext().packageManager
                    .getLaunchIntentForPackage(assistantPackageName)
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            SevenWAppGlobals.getContext().startActivity(intent)
        } else {
            ToastView.toastInfo(SevenWAppGlobals.getContext(), SevenWAppGlobals.getContext().getString(R.string.no_line_app))
        }
    }
}
