package auth.u16gw.com.base.paying;

/*充值结果 通知回调*/
public interface OnPlayResultListener {

    /*充值结果回调*/
    void onResult(boolean success, String msg);

    /*支付奇遇*/
    void onShowDialog(boolean show);

    /*支付消失*/
    void onVanish();

}
