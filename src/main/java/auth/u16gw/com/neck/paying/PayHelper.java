/*
 * Singleton payment flow: getPayListChanel posts the amount to /payments to fetch the available
 * channels, and toPay stores the chosen PlayingParam and starts checkout. For ordinary types,
 * onPay posts the param map to /pay, keeps the returned JSON in payingToOrder, and onParsePay
 * routes on its mode field to the native pay activity, an in-app web view or the system browser;
 * the "custom" type builds a /conversion web view URL instead. Activity launches go through one
 * ActivityResultLauncher that onPayResulting registers lazily, and its callback reports back
 * through the stored OnPlayResultListener. onDestroy clears the order state and unregisters the
 * launcher, so the next payment registers it again.
 */
package auth.u16gw.com.neck.paying;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import auth.u16gw.com.R;
import auth.u16gw.com.base.apply.ToastView;
import auth.u16gw.com.base.bean.play_param.PlayingParam;
import auth.u16gw.com.base.config.Configurator;
import auth.u16gw.com.base.global.SevenWAppGlobals;
import auth.u16gw.com.base.net_work.RestClient;
import auth.u16gw.com.base.net_work.bean.DataConvert;
import auth.u16gw.com.base.net_work.callback.IError;
import auth.u16gw.com.base.net_work.callback.IFailure;
import auth.u16gw.com.base.net_work.callback.ISuccess;
import auth.u16gw.com.base.paying.OnPlayResultListener;
import auth.u16gw.com.base.paying.IPayHelper;
import auth.u16gw.com.neck.paying.model.PayBeanList;

import com.blankj.utilcode.util.GsonUtils;
import com.example.qiwan_pay.ByAndroidPayingActivity;
import com.example.qiwan_pay.webs.PayWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper implements
        IPayHelper<PayBeanList> {
    private final String PAYING_CONTACT_INTENT = "PayIngContactIntent";
    /**
     * Registered on first use by onPayResulting and reused for every later launch; it is null
     * until then and again after onDestroy.
     */
    private ActivityResultLauncher<Intent> mPayResult = null;
    private static final String TAG = "PayingViewHolderPayHelper";
    /**
     * Holder class: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that construction happen once.
     */
    private static final class SingleInstance{
        private static final PayHelper INSTANCE = new PayHelper();
    }

    public static PayHelper getInstance() {
        return SingleInstance.INSTANCE;
    }

    private PayHelper() {
        mPlayResultListener = null;
        mParam = null;
        payingToOrder = null;
    }

    private OnPlayResultListener mPlayResultListener = null;
    /**
     * Parameters of the payment in progress, set by toPay and read by every later step; onPay and
     * the routing methods assume it is non-null.
     */
    private PlayingParam mParam = null;
    /**
     * Order JSON returned by /pay; onParsePay returns without doing anything while this is null.
     */
    private JSONObject payingToOrder = null;
    @Override
    public void onPayIngVersion(int versionCode) {

    }

    @Override
    public void onDestroy() {
        mParam = null;
        payingToOrder = null;
        // A launcher registered without a lifecycle owner stays in the registry until
        // unregistered; nulling the field makes onPayResulting register a fresh one next time.
        if (mPayResult != null) {
            mPayResult.unregister();
            mPayResult = null;
        }
    }

    @Override
    public void setPlayResultListener(OnPlayResultListener mPlayResultListener) {
        this.mPlayResultListener = mPlayResultListener;
    }

    @Override
    public OnPlayResultListener getPlayResultListener() {
        return mPlayResultListener;
    }

    @Override
    public void queryHistoryOrder(Activity activity, boolean succeeded) {

    }

    @Override
    public void init(Activity activity) {

    }

    @Override
    public void getPayListChanel(PlayingParam param, ISuccess<PayBeanList> success, IError error) {
        // A null param returns without calling success or error, so the caller gets no callback at
        // all.
        if (param == null) return;
        RestClient.builder(new DataConvert<>(PayBeanList.class, false))
                .url("/payments")
                .params("money", param.getMoney())
                .success(success)
                .error(error)
                .failure(() -> {
                    // Transport failures come back through the same error callback with code 100
                    // and a localized network message, so callers handle a single error path.
                    if (error != null)
                        error.onError(100, SevenWAppGlobals.getContext().getString(R.string.str_network_connection_exception));
                })
                .build()
                .post();
    }

    @Override
    public void toPay(Context mContext, PlayingParam param) {
        if (param == null) return;
        // Stored before the type checks, so even the gopay and custom paths leave mParam set for
        // later steps.
        mParam = param;
        // gopay 不在此处处理
        if ("gopay".equals(param.getPayType())) return;
        // Custom channels skip the /pay request and open a locally built conversion page directly.
        if ("custom".equals(param.getPayType())) {
            onCustomPay(mContext);
            return;
        }
        onPay(mContext);
    }

    @Override
    public boolean isImmediacyToPay() {
        return false;
    }

    /**
     * 请求支付订单并解析
     */
    private void onPay(Context context) {
        RestClient.builder(new DataConvert<>())
                .url("/pay")
                .params(mParam.toMap())
                .successJsonRaw((json) -> {
                    // A null body ends the flow quietly: no listener callback and no toast.
                    if (json != null) {
                        try {
                            // Kept in the field so onParsePay reads the same order; a malformed
                            // body lands in the catch and is reported as a failed result with the
                            // data_exception text.
                            payingToOrder = new JSONObject(json);
                            onParsePay(context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            OnPlayResultListener listener = getPlayResultListener();
                            if (listener != null)
                                listener.onResult(false, context.getString(R.string.data_exception));
                        }
                    }
                })
                .error((code, msg) -> {
                    // Server-side error: hide the progress dialog and toast the server's own
                    // message; onResult is not called on this path.
                    OnPlayResultListener listener = getPlayResultListener();
                    if (listener != null) {
                        listener.onShowDialog(false);
                    }
                    ToastView.toastInfo(context, msg);
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Network failure takes the same steps but toasts a fixed network-error
                        // message.
                        OnPlayResultListener listener = getPlayResultListener();
                        if (listener != null) {
                            listener.onShowDialog(false);
                        }
                        ToastView.toastInfo(context, context.getString(R.string.str_network_connection_exception));
                    }
                }).build().post();
    }

    private void onParsePay(Context context) {
        if (payingToOrder == null) {
            return;
        }
        // yxpay reports success as soon as /pay answers, without opening any screen or reading the
        // mode.
        if ("yxpay".equals(mParam.getPayType())) {
            OnPlayResultListener listener = getPlayResultListener();
            if (listener != null) {
                listener.onResult(true, SevenWAppGlobals.
                        getContext().getString(R.string.str_pay_success_hint));
            }
            return;
        }
        // Missing keys yield empty strings, so an order without a mode matches no branch below and
        // nothing happens.
        String mode = payingToOrder.optString("mode", "");
        String url = payingToOrder.optString("url", "");
        String referer = payingToOrder.optString("referer", "");
        // Example: mode "alipay" is in the native list, so the whole order JSON is handed to the
        // native pay activity.
        if (isNativePayMode(mode)){
            entryAndroidPay(context, payingToOrder.toString());
            return;
        }

        if ("webview".equals(mode))     {
            // Registers the launcher first, which keeps mPayResult non-null for the launch below.
            onPayResulting(context);
            mPayResult.launch(
                    PayWebViewActivity.createIntent(context, referer, mParam.getPayType(),
                            url, false));
            return;
        }

        // Browser mode hands off to an external app, so no result comes back through the launcher
        // or the listener.
        if ("browser".equals(mode)){
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity returns null when no installed app can open the URL; that case falls
            // through to the retry toast.
            if (intent.resolveActivity(context.getPackageManager()) != null)    {
                context.startActivity(intent);
                return;
            }
            ToastView.toastInfo(SevenWAppGlobals.getContext(),
                    SevenWAppGlobals.getContext().getString(R.string.str_url_error_and_retry_hint));

        }
    }

    private void entryAndroidPay(Context context, String json){
        onPayResulting(context);
        // The native activity gets one JSON string of the form {"payType": type, "dataJson": full
        // order JSON}, serialized by GsonUtils.
        Map<String, String> data = new HashMap<>();
        data.put("payType", mParam.getPayType());
        data.put("dataJson", json);
        mPayResult.launch(ByAndroidPayingActivity.createIntent(context, GsonUtils.toJson(data)));
    }

    private boolean isNativePayMode(String mode){
        // Matching is exact and case-sensitive; "webview", "browser" and unknown modes return
        // false.
        String[] payings = {"zfypay", "alipay", "miniprogram", "heepay"};
        for (int i = 0; i < payings.length; ++i) {
            if (payings[i].equals(mode)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 自定义支付渠道
     */
    private void onCustomPay(Context context) {
        onPayResulting(context);
        if (mPayResult == null) return;
        // The URL is the wrapped "/conversion?" base followed by the builder's params rendered as
        // text with every '[' and ']' removed; this builder only formats the params and never
        // sends a request.
        String url = Configurator.getInstance().urlWrapper("/conversion?") +
                RestClient.builder(new DataConvert<>())
                        .url("/conversion.html")
                        .params(mParam.toMap())
                        .build().params().toString()
                        .replace("[", "").replace("]", "");
        mPayResult.launch(PayWebViewActivity.createIntent(context, "", "custom",
                url, false));
    }

    private void onPayResulting(Context context) {
        // Precondition: the context must be an AppCompatActivity, or this cast throws
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        if (mPayResult == null) {
            // The callback captures the context of the first registering call, and later payments
            // reuse it until onDestroy unregisters the launcher.
            mPayResult = activity.getActivityResultRegistry().register(TAG,
                    new PayingContract(), (result) -> {
                        boolean ret = result.getBooleanExtra(
                                "PayWebViewResult", false);
                        boolean back = result.getBooleanExtra(
                                "PayWebViewBack", false);
                        OnPlayResultListener listener = getPlayResultListener();
                        // A back press (PayWebViewBack true) takes precedence and calls onVanish;
                        // otherwise PayWebViewResult picks the success or failure text. Example: a
                        // result with neither extra gives back=false, ret=false, so the listener
                        // receives onResult(false, fail hint).
                        if (back) {
                            if (listener != null) {
                                listener.onVanish();
                            }
                        } else {
                            String msg = ret ?
                                    context.getString(R.string.str_pay_success_hint) :
                                    context.getString(R.string.str_pay_fail_hint);
                            if (listener != null) {
                                listener.onResult(ret, msg);
                            }
                        }
                    });
        }
    }

    /**
     * Passes the launch Intent through unchanged and returns the result Intent, adding the
     * activity result code under PayIngContactResultCode.
     */
    static class PayingContract extends ActivityResultContract<Intent, Intent> {

        @Override
        public Intent parseResult(int resultCode, @Nullable Intent intent) {
            // A result with no data still yields an Intent, so the callback can read extras
            // without a null check; both of its extras then default to false.
            if (intent == null) {
                intent = new Intent();
                intent.putExtra("PayIngContactResultCode", resultCode);
            } else {
                intent.putExtra("PayIngContactResultCode", resultCode);
            }
            return intent;
        }

        @NonNull
        @Override
        public Intent createIntent(@NonNull Context context, Intent intent) {
            return intent;
        }
    }
}
