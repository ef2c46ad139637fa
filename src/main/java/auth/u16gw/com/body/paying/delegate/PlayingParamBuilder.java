/*
 * Collects the fields of a payment order and either opens PayingActivity with a PlayingParam built
 * from them, or reports the first problem it finds. Fields default to "", except ext and extV2,
 * which default to "$". User id and token are read from UserInfo when the builder is made.
 * startPaying first sends a logged-out user to login, then runs checkInfo, which builds a
 * PlayingParam and checks the required fields unless only history is queried. A non-empty result
 * shows a toast and goes back to the caller; an empty one starts the activity.
 */
package auth.u16gw.com.body.paying.delegate;

import android.app.Activity;

import auth.u16gw.com.R;
import auth.u16gw.com.base.apply.ToastView;
import auth.u16gw.com.base.bean.UserInfo;
import auth.u16gw.com.base.bean.play_param.PlayingParam;
import auth.u16gw.com.body.entry.U16gwSDK;
import auth.u16gw.com.body.paying.PayingActivity;

import com.blankj.utilcode.util.LogUtils;

public class PlayingParamBuilder {

    private static final String TAG = "PlayingParamBuilder";
    //支付sdkid
    private String mPayId = "";
    //sdk订单号
    private String mOrder = "";
    //goods type
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    //roleid
    private String mRoleId = "";
    private String mServer = "";
    //游戏信息
    private String mInfo = "";
    //拓展信息
    private String mExt = "$";
    private String mExtV2 = "$";

    /**
     * Taken when the builder is constructed, so a later login is not seen unless uId() and token()
     * are called.
     */
    private String mUId = UserInfo.getUserid();
    private String mToken = UserInfo.getToken();

    private boolean mOnlyQueryHistory = false;


    /**
     * Builds a new PlayingParam on every call; checkInfo and startPaying each build their own.
     */
    public PlayingParam create() {
        return new PlayingParam(mPayId,
                mOrder,
                mPayType,
                mMoney,
                mLevel,
                mRoleName,
                mRoleId,
                mInfo,
                mExt,
                mExtV2,
                mServer,
                mUId,
                mToken,
                mOnlyQueryHistory);
    }

    public PlayingParamBuilder uId(String uid) {
        this.mUId = uid;
        return this;
    }

    public PlayingParamBuilder token(String token) {
        this.mToken = token;
        return this;
    }



    public PlayingParamBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public PlayingParamBuilder order(String order) {
        this.mOrder = order;
        return this;
    }


    public PlayingParamBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }


    public PlayingParamBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public PlayingParamBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public PlayingParamBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public PlayingParamBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public PlayingParamBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    /**
     * 区服
     */
    public PlayingParamBuilder server(String server) {
        this.mServer = server;
        return this;
    }


    public PlayingParamBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public PlayingParamBuilder ext(String ext) {
        if (null != ext && !ext.isEmpty()) {
            this.mExt = ext;
        }
        return this;
    }


    /**
     * Unlike ext(), this stores any value, including null or "", over the "$" default.
     */
    public PlayingParamBuilder extV2(String extV2) {
        this.mExtV2 = extV2;
        return this;
    }

    /**
     * Every check runs, and each missing field overwrites result, so the last one missing in this
     * order wins. For example, with PayId and Server both empty the result is "what is the
     * Server". Pay type and the ext values are not checked.
     */
    private String checkInfo() {
        String result = "";
        PlayingParam paramBean = this.create();
        // A history-only query skips all checks and passes with "".
        if (paramBean.isOnlyQueryHistory()) {
            return result;
        }
        if (paramBean.getPayId().isEmpty()) {
            result = "what is the PayId";
        }
        if (paramBean.getOrder().isEmpty()) {
            result = "what is the Order";
        }
        if (paramBean.getMoney().isEmpty()) {
            result = "what is the Money";
        }
        if (paramBean.getLevel().isEmpty()) {
            result = "what is the Level";
        }
        if (paramBean.getRoleName().isEmpty()) {
            result = "what is the RoleName";
        }
        if (paramBean.getRoleId().isEmpty()) {
            result = "what is the RoleId";
        }
        if (paramBean.getInfo().isEmpty()) {
            result = "what is the Info";
        }
        if (paramBean.getServer().isEmpty()) {
            result = "what is the Server";
        }
        LogUtils.d(result);
        return result;
    }

    /**
     * Returns "" both when it redirects to login and when it opens the payment screen; only a
     * failed check returns a non-empty message.
     */
    public String startPaying(Activity context) {
        if(U16gwSDK.userEvent().isLogOut()) {
            // The current pay listener goes to login as its callback, and this call ends without
            // opening payment.
            U16gwSDK.userEvent().onLogin(context, U16gwSDK.onPaying().getIPayListener());
            return "";
        }
        String result = checkInfo();
        if (result.length() > 0) {
            // The toast shows a general "incomplete order" string; the specific field message is
            // only in the return value.
            ToastView.toastHint(context, U16gwSDK.getContext().getString(R.string.the_oder_info_not_in_all));
            return result;
        } else {
            PayingActivity.entry(context, this.create());
            return "";
        }
    }
}
