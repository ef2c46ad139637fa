/*
 * Holds one game role's name, server, level, gid, area and a state code, and reports them to the
 * "/role" endpoint. submitting turns the bean into request parameters with Gson, then adds the
 * logged-in user's uid and token. It also copies server, level, name and gid into the SDK's user
 * info holder under role_info_* keys. If the upload errors or fails, uploadLooper waits 800 ms and
 * calls submitting again on the main thread, with at most three retries per bean. initInfo resets
 * those holder entries from a new bean, whose fields are all empty strings.
 */
package auth.u16gw.com.body.game_role;

import android.content.Context;
import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

import auth.u16gw.com.base.bean.LogInUser;
import auth.u16gw.com.base.bean.UserInfo;
import auth.u16gw.com.base.net_work.RestClient;
import auth.u16gw.com.base.net_work.bean.DataConvert;
import auth.u16gw.com.body.entry.U16gwSDK;
import auth.u16gw.com.neck.common_util.ads.AnalyticsEventUtil;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @describe 上传角色信息
 */
public class UpLoadRoleBean {

    private static final String TAG = "UpLoadRoleBean";
    private static final int MAX_RETRIES = 3;

    /**
     * Values that the state field carries, set through createRole(), logIn() and upLoad(); a
     * successful upload fires the create-role analytics event only when state is "1".
     */
    public static final String createRole = "1";
    public static final String login = "2";
    public static final String upLoad = "3";

    private String name = "";
    @SerializedName(value = "server")
    private String server = "";
    private String level = "";
    private String gid = "";
    private String area = "";
    /**
     * 1：创建角色
     * 2：登录游戏
     * 3：上传
     */
    private String state = "";
    /**
     * Retries of this report after a failed or refused upload; transient, so it is not sent.
     */
    private transient int retries = 0;

    public String getName() {
        return name;
    }

    public UpLoadRoleBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getServer() {
        // A null server reads as ""; getLevel, getGid, getArea and getState do the same, but
        // getName returns the field as it is.
        return server == null ? "" : server;
    }

    public UpLoadRoleBean setServer(String server) {
        this.server = server;
        return this;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public UpLoadRoleBean setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public UpLoadRoleBean setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public String getArea() {
        return area == null ? "" : area;
    }

    public UpLoadRoleBean setArea(String area) {
        this.area = area;
        return this;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public UpLoadRoleBean setState(String state) {
        this.state = state;
        return this;
    }

    public UpLoadRoleBean createRole() {
        this.state = createRole;
        return this;
    }

    public UpLoadRoleBean logIn() {
        this.state = login;
        return this;
    }

    public UpLoadRoleBean upLoad() {
        this.state = upLoad;
        return this;
    }

    private String userId() {
        LogInUser loginUser = UserInfo.getLogInUser();
        // Gives "" when no user is logged in or the user's id is null, so the "uid" parameter is
        // always a string.
        String userid = loginUser == null ? "" : loginUser.getUserid();
        return userid == null ? "" : userid;
    }

    private String userToken() {
        LogInUser loginUser = UserInfo.getLogInUser();
        // Gives "" only when no user is logged in; otherwise the token is passed on unchanged.
        if (loginUser == null) {
            return "";
        }
        return loginUser.getToken();
    }

    /**
     * 上传角色信息
     */
    public void submitting(Context context) {
        // When logged out, this starts login with no callback and drops this upload; nothing is
        // queued to resend after login.
        if (U16gwSDK.userEvent().isLogOut()) {
            U16gwSDK.userEvent().onLogin(context, null);
            return;
        }
        // Round-trips through JSON so the map keys are the serialized field names (name, server,
        // level, gid, area, state); retries is transient, so Gson leaves it out.
        Map map = GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);
        // The holder is updated before the request is sent, so it holds the new role values even
        // if every upload attempt fails.
        U16gwSDK.userEvent().userInfoHolder().putAllRoleInfo(ToCommonParam(this));
        RestClient.builder(new DataConvert())
                .url("/role")
                .params(map)
                .params("uid", userId())
                .params("token", userToken())
                .successJsonRaw(data -> {
                    if (createRole.equals(state)) {
                        AnalyticsEventUtil.getInstance().createRoleEvent();
                    }
                }).error((i, s) -> {
            // Both a server error and a transport failure lead to the same delayed retry.
            uploadLooper();
            Log.d(TAG, "onError: " + s);
        }).failure(() -> {
            uploadLooper();
            Log.d(TAG, "failure: ");
        }).build().post();
    }

    private void uploadLooper() {
        // The counter is tested before it is increased: counts 0, 1 and 2 schedule a retry and
        // count 3 stops. The counter is never reset, so one bean makes at most four attempts in
        // all.
        if (retries++ >= MAX_RETRIES) return;
        // Each retry creates its own Timer, which the task cancels once it runs.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer's thread ends with its one task.
                timer.cancel();
                // The resubmit runs on the main thread with the SDK's stored context, not the
                // context first passed to submitting.
                ArchTaskExecutor.getInstance().executeOnMainThread(() -> {
                    submitting(U16gwSDK.getContext());
                });
            }
        }, 800);
    }

    public void initInfo() {
        U16gwSDK.userEvent().userInfoHolder().putAllRoleInfo(initRoleBeanMap());
    }

    private Map<String, Object> initRoleBeanMap() {
        return ToCommonParam(new UpLoadRoleBean());
    }

    /**
     * Reads the fields directly, not through the getters, so a null set through a setter is stored
     * as null; area and state are not copied.
     */
    private Map<String, Object> ToCommonParam(UpLoadRoleBean uploadRoleBean) {
        Map<String, Object> params = new HashMap<>();
        params.put("role_info_server", uploadRoleBean.server);
        params.put("role_info_level", uploadRoleBean.level);
        params.put("role_info_rolename", uploadRoleBean.name);
        params.put("role_info_gid", uploadRoleBean.gid);
        return params;
    }
}
