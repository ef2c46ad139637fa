/*
 * Static facade over the signed-in user and the history of accounts that have logged in. The
 * current user lives in memory in UserInfoHolder and is mirrored as JSON in JPlayPreference under
 * one key. The account history is a separate JSON list under another key. Saving a user updates
 * both, while logging out clears only the current user. The getters read memory only, and
 * isLoginOut is what refills memory from preferences.
 */
package auth.u16gw.com.base.bean;

import android.util.Log;

import auth.u16gw.com.base.apply.JPlayPreference;

import com.blankj.utilcode.util.GsonUtils;

import ikidou.reflect.TypeBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UserInfo {
    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";

    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

    private static final String UUID = "uuid";

    /**
     * A null uuid is ignored, leaving any stored value in place.
     */
    public static void setUuid(String uuid) {
        if (uuid == null) {
            return;
        }

        JPlayPreference.getInstance().addCustomAppProfile(UUID, uuid);
    }

    public static String getUuid() {
        return JPlayPreference.getInstance().getCustomAppProfile(UUID);
    }

    /**
     * Returns an empty string when no user is held in memory; otherwise it returns whatever
     * LogInUser holds.
     */
    public static String getUsername() {
        LogInUser user = UserInfoHolder.getInstance().getLogInUser();
        if (user == null) {
            return "";
        }
        return user.getUser();
    }

    public static String getToken() {
        LogInUser user = UserInfoHolder.getInstance().getLogInUser();
        if (user == null) {
            return "";
        }
        return user.getToken();
    }

    public static String getUserid() {
        LogInUser user = UserInfoHolder.getInstance().getLogInUser();
        if (user == null) {
            return "";
        }
        return user.getUserid();
    }

    /**
     * Goes through saveLogInUser with null, so the stored current user is blanked while the
     * account history is kept.
     */
    public static void exitLogin() {
        saveLogInUser(null);
    }

    private static final String LOG_IN_USER = "LogInUser";
    private static final String ACCOUNT = "account";

    //获取所有曾经登陆过的账号
    public static List<LogInUser> getAccountList() {
        List<LogInUser> userList = new ArrayList<>();

        String items = JPlayPreference.getInstance().getCustomAppProfile(ACCOUNT);

        try {
            Type type = TypeBuilder
                    .newInstance(List.class)
                    .beginSubType(LogInUser.class)
                    .endSubType().build();

            List<LogInUser> list = GsonUtils.fromJson(items, type);

            if (list != null) {
                userList.addAll(list);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    //新增一个账号
    private static void setAccount(LogInUser loginUser) {
        if (loginUser == null) {
            return;
        }

        List<LogInUser> list = new ArrayList<>(getAccountList());

        loginUser.setLastLogInTime(System.currentTimeMillis());

        boolean isExists = false;
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).toString().equals(loginUser.toString())) {
                isExists = true;
                position = i;
                break;
            }
        }
        if (isExists) {
            list.set(position, loginUser);
        } else {
            list.add(loginUser);
        }
        Log.d(TAG, "setAccount: " + list.size());
        JPlayPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(LogInUser.order(list)));
    }

    //设置当前最新的账户顺序
    public static void setAccounts(List<LogInUser> list) {
        // Copied first so that order works on a list this class owns rather than the caller's.
        List<LogInUser> accountList = new ArrayList<>(list);
        JPlayPreference.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(LogInUser.order(accountList)));
    }

    public static void saveLogInUser(LogInUser logInUser) {
        UserInfoHolder.getInstance().setLogInUser(logInUser);
        // Rechecks the holder after setting it, so a null user blanks the stored entry and skips
        // the account history.
        if (UserInfoHolder.getInstance().getLogInUser() == null) {
            JPlayPreference.getInstance().addCustomAppProfile(LOG_IN_USER, "");
            return;
        }

        if(logInUser != null){
            setAccount(logInUser);
        }

        JPlayPreference.getInstance().addCustomAppProfile(
                LOG_IN_USER, GsonUtils.toJson(logInUser));
    }

    public static LogInUser getLogInUser() {
        return UserInfoHolder.getInstance().getLogInUser();
    }

    public static UserInfoHolder getUserInfoHolder() {
        return UserInfoHolder.getInstance();
    }


    /**
     * 是否退出登录
     *
     * @return true 退出了
     */
    public static boolean isLoginOut() {

        // Preferences are read only when memory is empty; a parse failure is caught and leaves the
        // holder as it was.
        if (UserInfoHolder.getInstance().getLogInUser() == null) {
            String logInUserString = JPlayPreference.getInstance().getCustomAppProfile(LOG_IN_USER);

            try {
                LogInUser logInUser = GsonUtils.fromJson(logInUserString, LogInUser.class);
                UserInfoHolder.getInstance().setLogInUser(logInUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return UserInfoHolder.getInstance().getLogInUser() == null;
    }


    private static final String TAG = "UserInfo";

}
