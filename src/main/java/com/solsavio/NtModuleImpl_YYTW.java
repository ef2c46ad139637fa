/*
 * Implements the account, event and payment hooks that NtModule forwards by calling U16gwSDK and
 * reporting back to the Unity object GameInit through UnitySendMessage. Most overrides first run
 * the NtModuleImpl version, then add their SDK work. AppStartup registers a listener for logouts
 * started inside the SDK, so that path and AuthLogout both end in the same onLogout message.
 * BuyProduct stores the parsed order in mLastRechargeData; OnBuyProductFinished reads it to decide
 * whether to send onPurchaseSuccess, then clears it.
 */
package com.solsavio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import auth.u16gw.com.body.entry.U16gwSDK;
import auth.u16gw.com.body.paying.delegate.IPayListener;
import auth.u16gw.com.body.paying.delegate.PayingDelegate;
import auth.u16gw.com.body.ring_up.UserRingUpExit;
import auth.u16gw.com.body.ring_up.delegate.UserRingUpCallback;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class NtModuleImpl_YYTW extends NtModuleImpl {

    @Override
    public void   reinitialize(){
        super.reinitialize();
    }

    @Override
    public void AuthLogin(String strJsonOrGid){
        super.AuthLogin(strJsonOrGid);
        Log.i("Unity", "showLogin");
        // The SDK delivers the result through the callback. An empty string means no user is
        // logged in and is only logged. Otherwise info becomes SessionID and token becomes Token;
        // for example, info "u1" and token "t9" send Error=success, Token=t9, SessionID=u1 to
        // GameInit.onSDKLoginSucess. A result lacking either field throws out of the callback as a
        // RuntimeException.
        U16gwSDK.userEvent().onLogin(UnityPlayer.currentActivity, new UserRingUpCallback() {

            @Override
            public void onLoginResult(String res) {
                if (res.isEmpty()) {
                    Log.e("Unity", "onLoginSuccessError:  用户未登录 $res" );
                } else {
                    // res 为包含 info、token 字段的 JSON
                    try {
                        JSONObject jsonData = new JSONObject(res);
                        String uid = jsonData.getString("info");
                        String token = jsonData.getString("token");
                        JSONObject sendJson = new JSONObject();
                        sendJson.put("Error", "success");
                        sendJson.put("Token", token);
                        sendJson.put("SessionID", uid);
                        UnityPlayer.UnitySendMessage("GameInit", "onSDKLoginSucess",sendJson.toString());
                        return;
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    @Override
    public void   callSpecailFunc(String strJsonOrGid){
        super.callSpecailFunc(strJsonOrGid);
        // Only the name OpenChatSDK triggers an action here; any other name does nothing beyond
        // the base call.
        if(strJsonOrGid.equals("OpenChatSDK")){
            U16gwSDK.userEvent().enterVoiceRoom(UnityPlayer.currentActivity);
        }
    }

    @Override
    public void AppStartup(String strJsonOrGid) {
        super.AppStartup(strJsonOrGid);

        // The startup string is echoed back to Unity unchanged before the logout listener is
        // registered.
        UnityPlayer.UnitySendMessage("GameInit", "onAppStartup",strJsonOrGid);
        //监听悬浮窗退出登陆的触发
        U16gwSDK.userEvent().setUserLoginExit(new UserRingUpExit() {
            @Override
            public void  onLoginExit(){
                UnityPlayer.currentActivity.runOnUiThread(()-> {
                    Log.i("Unity", "onLoginExit~~");
                    UnityPlayer.UnitySendMessage("GameInit", "onLogout","onLogout");
                });
            }
        });
    }

    @Override
    public void   AuthLogout(String strJsonOrGid){
        super.AuthLogout(strJsonOrGid);
        Log.i("Unity", "begin doLogout");
        // The SDK logout and the Unity notice run together on the UI thread, in that order, so
        // Unity hears onLogout only after onExitLogin returns.
        UnityPlayer.currentActivity.runOnUiThread(()-> {
            Log.i("Unity", "AuthLogout~~");
            U16gwSDK.userEvent().onExitLogin(UnityPlayer.currentActivity);
            UnityPlayer.UnitySendMessage("GameInit", "onLogout","onLogout");
        });
    }

    @Override
    public void   SwitchAccount(String strJsonOrGid){
        super.SwitchAccount(strJsonOrGid);
        // Switching is done purely as a logout: Unity receives onLogout, and no new login is
        // started here.
        this.AuthLogout(strJsonOrGid);

    }


    @Override
    public void showExitDialog(){
        super.showExitDialog();
        Log.i("Unity", "exit2");
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle("\u662f\u5426\u9000\u51fa\u6e38\u6232?");
        // Exit finishes the activity and then kills the current process outright; Cancel only
        // closes the dialog.
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                UnityPlayer.currentActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void   GameEvent(String strJsonOrGid){
     super.GameEvent(strJsonOrGid);
        try {
            Log.i("Unity", "Event log:"+strJsonOrGid);
            // step is required: missing step or malformed JSON throws JSONException, which is only
            // printed, so nothing is reported. The other fields fall back to defaults; for
            // example, a missing roleLevel gives "0".
            JSONObject dataJson = new JSONObject(strJsonOrGid);
            String step = dataJson.getString("step");
            String roleId = dataJson.optString("roleId","unknown");
            String roleName = dataJson.optString("roleName","mqhs");
            String roleLevel = dataJson.optString("roleLevel","0");
            String zoneName = dataJson.optString("zoneName","unknown");
            String zoneId = dataJson.optString("zoneId","0");
            // Only EnterGame, CreateRole and LevelUp report to the SDK; SelectServer, OnNewFamily,
            // ExitGame and any unknown step do nothing.
            switch(step){

                case "EnterGame":
                    // Entering the game reports state "2", creating a role "1" and leveling up
                    // "3".
                    U16gwSDK.onGameRole().onUpLoadRole()
                            .setLevel(roleLevel) //角色等级
                            .setGid(roleId) //角色id
                            .setName(roleName) //角色名称
                            .setServer(zoneId) //角色区服id
                            .setArea(zoneName)//角色区服名称
                            .logIn()
                            .setState("2")//角色行为上报
                            .submitting(UnityPlayer.currentActivity);
                    break;
                case "CreateRole":

                    U16gwSDK.onGameRole().onUpLoadRole()
                            .setLevel(roleLevel) //角色等级
                            .setGid(roleId) //角色id
                            .setName(roleName) //角色名称
                            .setServer(zoneId) //角色区服id
                            .setArea(zoneName)//角色区服名称
                            .createRole()
                            .setState("1")//角色行为上报
                            .submitting(UnityPlayer.currentActivity);
                    break;
                case "SelectServer":


                    break;
                case "LevelUp":
                    U16gwSDK.onGameRole().onUpLoadRole()
                            .setLevel(roleLevel) //角色等级
                            .setGid(roleId) //角色id
                            .setName(roleName) //角色名称
                            .setServer(zoneId) //角色区服id
                            .setArea(zoneName)//角色区服名称
                            .upLoad()
                            .setState("3")//角色行为上报
                            .submitting(UnityPlayer.currentActivity);
                    break;
                case "OnNewFamily":
                    break;
                case "ExitGame":
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void   GetProductData(String strJsonOrGid) {
        super.GetProductData(strJsonOrGid);
    }

    @Override
    public void   BuyProduct(String strJsonOrGid) {
        super.BuyProduct(strJsonOrGid);
        // Parsing and the SDK call run later on the UI thread, so this method returns before the
        // purchase starts. mLastRechargeData is assigned before its fields are read, so it stays
        // set even when a later field is missing and the JSONException is only logged.
        UnityPlayer.currentActivity.runOnUiThread(()-> {
            try {
                mLastRechargeData = new JSONObject(strJsonOrGid);
                String serverId = mLastRechargeData.getString("serverId");//区服ID
                String roleId = mLastRechargeData.getString("RoleId");//游戏角色ID
                String productId = mLastRechargeData.getString("ProductId");
                String itemName = mLastRechargeData.getString("ItemName");
                double mount = mLastRechargeData.getDouble("Mount");
                int roleLevel = mLastRechargeData.getInt("RoleLevel");
                String roleName = mLastRechargeData.getString("RoleName");
                String order = mLastRechargeData.getString("Order");

                // The amount is sent as text with two decimals: a Mount of 6 becomes "6.00" and
                // 0.125 rounds to "0.13". The role level is sent as text too, so 35 becomes "35".
                String sMount = String.format("%.2f", mount);
                PayingDelegate pay = U16gwSDK.onPaying();
                // Both callbacks only log; the outcome reaches Unity solely through
                // OnBuyProductFinished.
                pay.onPlayingParam(new IPayListener() {
                   @Override
                   public void success(String res) {
                       Log.i("Unity", "pay success!");
                   }

                   @Override
                   public void error() {
                       Log.e("Unity", "pay Error!");
                   }
               })
                                .payId(productId)//本地参数标识id
                                .info(itemName)//商品名称
                                .money(sMount)//商品价格
                                .level("" + roleLevel)//角色等级
                                .roleId(roleId)//角色id
                                .roleName(roleName)//角色名称
                                .server(serverId)//区服
                                .order(order)//订单参数
                                .startPaying(UnityPlayer.currentActivity);
                Log.d("Unity", "StartPaying="+pay);
            } catch (JSONException e) {
                Log.i("Unity", "call pay Error:" + e.getMessage());
                e.printStackTrace();

            }
        });

    }

    @Override
    public void   OnBuyProductFinished(){
        super.OnBuyProductFinished();
        try {
            // onPurchaseSuccess is sent only when BuyProduct has stored order data since the last
            // call. The field is cleared afterwards, so a repeated call sends nothing.
            if ( mLastRechargeData != null ) {
                UnityPlayer.UnitySendMessage("GameInit", "onPurchaseSuccess","onPurchaseSuccess");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLastRechargeData = null;
    }


    @Override
    public void   DeleteAccount(String strJsonOrGid){}

    @Override
    public void   ShowUserInformation(){}

    /**
     * Holds only the most recent order. It is written on the UI thread by BuyProduct and read and
     * cleared by OnBuyProductFinished.
     */
    private JSONObject mLastRechargeData =  null;

}
