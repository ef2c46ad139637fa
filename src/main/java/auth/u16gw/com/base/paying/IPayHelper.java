/*
 * Contract for a payment helper, which is set up with an Activity, reports through an
 * OnPlayResultListener and starts payments from a PlayingParam. getPayListChanel hands the channel
 * list, typed N, to either the success or the error callback.
 */
package auth.u16gw.com.base.paying;

import android.app.Activity;
import android.content.Context;

import auth.u16gw.com.base.bean.play_param.PlayingParam;
import auth.u16gw.com.base.net_work.callback.IError;
import auth.u16gw.com.base.net_work.callback.ISuccess;

/**
 * Describe:支付帮助类
 */
public interface IPayHelper<N> {

    void onPayIngVersion(int payVersion);

    void init(Activity activity);

    void setPlayResultListener(OnPlayResultListener onPlayResultListener);

    void toPay(Context context, PlayingParam playingParam);

    void onDestroy();

    /*判断是否是即时到帐*/
    boolean isImmediacyToPay();

    OnPlayResultListener getPlayResultListener();

    void queryHistoryOrder(Activity activity, boolean isToneHint);

    /*获取支付渠道*/
    void getPayListChanel(PlayingParam playingParam, ISuccess<N> success, IError error);

}
