/*
 * Sends sign-up, login, first-open, user, role and payment events both to Firebase Analytics and
 * to AJLibInit's customEvent. getInstance creates one instance on first use and reuses it. That
 * instance takes its FirebaseAnalytics object from the U16gwSDK context in init, so the SDK
 * context must exist before the first call. The payment methods parse the amount text through
 * moneyValue. When it yields 0.0, order sends nothing and clickPayDialog skips its AJLibInit
 * report. order also reports purchaseUser for the logged-in user.
 */
package auth.u16gw.com.neck.common_util.ads

import android.os.Bundle
import android.util.Log

import androidx.core.os.bundleOf

import auth.u16gw.com.body.entry.U16gwSDK

import com.blankj.utilcode.util.DeviceUtils
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.Currency

class AnalyticsEventUtil private constructor() {

    /**
     * Set once in init, and every Firebase log call goes through a safe call on it.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    init {
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(U16gwSDK.getContext())
    }

    /**
     * 注册数据上报
     */
    fun gameSignUp() {
        // Firebase gets the standard event name with a success flag, then AJLibInit gets the same
        // name with no extra data.
        onLogEventFirebase(FirebaseAnalytics.Event.SIGN_UP, bundleOf("success" to true))
        AJLibInit.getInstance().customEvent(FirebaseAnalytics.Event.SIGN_UP)
    }

    /**
     * 登录数据上报
     */
    fun inLogin() {
        onLogEventFirebase(FirebaseAnalytics.Event.LOGIN, bundleOf("success" to true))
        AJLibInit.getInstance().customEvent(FirebaseAnalytics.Event.LOGIN)
    }

    /**
     * 上报首次打开app事件
     */
    fun openFirst() {
        val eventName = AnalyticsTag.OPEN_FIRST
        Log.d(TAG, "openFirst eventName: $eventName")
        // ITEM_ID carries the unique device id and ITEM_NAME the current epoch milliseconds as
        // text, labelled by CONTENT_TYPE "time".
        onLogEventFirebase(
            eventName, bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.ITEM_ID to DeviceUtils.getUniqueDeviceId(),
                FirebaseAnalytics.Param.ITEM_NAME to System.currentTimeMillis().toString(),
                FirebaseAnalytics.Param.CONTENT_TYPE to "time"
            )
        )
        // The builder sets the same device id as the event's deduplication id and returns the
        // event it was given.
        AJLibInit.getInstance().customEvent(eventName, { mEvent ->
            mEvent.setDeduplicationId(DeviceUtils.getUniqueDeviceId())
            mEvent
        })
    }

    fun userId(userId: String) {
        // The id goes as the Firebase VALUE and as a "userId" map entry for AJLibInit, with no
        // event builder.
        onLogEventFirebase(SIGN_USERID, bundleOf("success" to true, FirebaseAnalytics.Param.VALUE to userId))
        AJLibInit.getInstance().customEvent(SIGN_USERID, null, mapOf("userId" to userId))
    }

    fun purchaseUser(userId: String) {
        onLogEventFirebase(
            AnalyticsTag.PURCHASE_USER, bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to userId
            )
        )
        AJLibInit.getInstance().customEvent(AnalyticsTag.PURCHASE_USER, null, mapOf("userId" to userId))
    }

    fun platformPackageEvent(id: String) {
    }

    fun clickFloatEvent() {
    }

    fun receiveLevelPackageEvent(level: Int) {
    }

    fun roleEvent(level: Int) {
    }

    /**
     * 创建角色数据上报
     */
    fun createRoleEvent() {
        mFirebaseAnalytics?.logEvent(AnalyticsTag.CREATE_ROLE, bundleOf("success" to true))
        AJLibInit.getInstance().customEvent(AnalyticsTag.CREATE_ROLE)
    }

    /**
     * 订单完成
     */
    fun order(orderId: String, pid: String?, money: String?, payType: String?, onUnit: String?) {

        Log.d(TAG, "order:  money $money")
        // Without a passed unit this is the locale's ISO currency code.
        val currency = onUnit ?: UNIT

        // A null money becomes an empty string, which moneyValue turns into 0.0, so null, empty,
        // non-numeric and zero amounts all return before any event is sent.
        val moneyValue = moneyValue(money ?: "")

        if (moneyValue == 0.0)
            return

        Log.d(TAG, "order:  moneyValue $moneyValue")

        val eventName = FirebaseAnalytics.Event.PURCHASE

        Log.d(TAG, "order:  eventName $eventName")

        // This first PURCHASE log carries the product id as VALUE, and the detailed PURCHASE log
        // follows further down.
        mFirebaseAnalytics?.logEvent(
            eventName, bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to (pid ?: "")
            )
        )

        // With no logged-in user the id is an empty string, which is still passed to purchaseUser
        // and sent as "content".
        val userid = U16gwSDK.userEvent().loginUserInfo()?.userid ?: ""

        purchaseUser(userid)

        Log.d(TAG, "order:  PURCHASE  ")
        // Example: money "6.99" with onUnit null gives VALUE 6.99 as a Double here, "6.99" as a
        // string in the AJLibInit map, and currency UNIT in both.
        onLogEventFirebase(
            FirebaseAnalytics.Event.PURCHASE, bundleOf(
                FirebaseAnalytics.Param.VALUE to moneyValue,
                FirebaseAnalytics.Param.CONTENT_TYPE to payType,
                FirebaseAnalytics.Param.TRANSACTION_ID to (pid ?: ""),
                FirebaseAnalytics.Param.CURRENCY to currency,
                "content" to userid
            )
        )
        // The builder puts the order id and the revenue with its currency on the AJLibInit event.
        AJLibInit.getInstance().customEvent(FirebaseAnalytics.Event.PURCHASE, { event ->
            event.setOrderId(orderId)
            event.setRevenue(moneyValue, currency)
            event
        }, mapOf(
            FirebaseAnalytics.Param.VALUE to moneyValue.toString(),
            FirebaseAnalytics.Param.CONTENT_TYPE to (payType ?: ""),
            FirebaseAnalytics.Param.TRANSACTION_ID to (pid ?: ""),
            FirebaseAnalytics.Param.CURRENCY to currency,
            "content" to userid
        ))

    }

    private fun moneyValue(money: String) = try {
        money.toDouble()
    } catch (e: Exception) {
        0.0
    }

    fun clickPayDialog(
        money: String?,
        onUnit: String?,
        orderId: String,
        payType: String?
    ) {
        // An empty string stops before any event, but null still reaches the Firebase log with a
        // null VALUE.
        if (money != null)
            if (money.isEmpty())
                return

        mFirebaseAnalytics?.logEvent(
            AnalyticsTag.CLICK_PAY_DIALOG, bundleOf(
                "success" to true,
                FirebaseAnalytics.Param.VALUE to money
            )
        )
        val moneyValue = moneyValue(money ?: "")

        // Non-numeric or zero amounts are therefore logged to Firebase but never reach AJLibInit.
        if (moneyValue == 0.0)
            return

        val currency = onUnit ?: UNIT
        AJLibInit.getInstance()
            .customEvent(AnalyticsTag.CLICK_PAY_DIALOG, null, mapOf("orderId" to orderId, "moneyValue" to moneyValue.toString(), "currency" to currency, "payType" to (payType ?: "")))

    }

    /**
     * 广告数据上报
     */
    private fun onLogEventFirebase(eventName: String, mBundle: Bundle = bundleOf("success" to true)) {
        // The default bundle holds only the success flag, and nothing is logged while the Firebase
        // instance is null.
        mFirebaseAnalytics?.logEvent(eventName, mBundle)
    }

    companion object {
        private const val TAG = "AnalyticsEventUtil"
        const val SIGN_STATUS = "Sign_status"
        const val SIGN_ACCOUNT = "account"
        @JvmStatic
        val UNIT: String = Currency.getInstance(U16gwSDK.locale()).currencyCode
        const val SIGN_USERID = "userid"
        private var sInstance: AnalyticsEventUtil? = null

        @JvmStatic
        fun getInstance(): AnalyticsEventUtil {
            // The first call constructs the instance, which reads the SDK context, and later calls
            // return the stored one.
            return sInstance ?: AnalyticsEventUtil().also {
                sInstance = it
            }
        }
    }
}
