/*
 * Process-wide manager for the SDK's floating widgets: a 50 dp icon that opens the gift bag or
 * login, and a one-off notice panel. Showing is gated by isShowBlocked. When blocked or torn down,
 * mFloatingRun polls on the main thread every 555 ms and rebuilds the icon once showing is
 * allowed. isShowFloating, mIconFloatView and mNoticeFloating record what is currently attached
 * through FloatViewHelper. hintUserInfo runs only after mHintUserInfo is set true, and clears it
 * again.
 */
package auth.u16gw.com.body.floating;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import auth.u16gw.com.base.JPlayBaseActivity;
import auth.u16gw.com.base.apply.ToastView;
import auth.u16gw.com.base.bean.LogInUser;
import auth.u16gw.com.base.bean.UserInfo;
import auth.u16gw.com.body.entry.U16gwSDK;
import auth.u16gw.com.body.floatview.FloatViewHelper;
import auth.u16gw.com.body.floatview.SevenGioChiIconFloatView;
import auth.u16gw.com.body.floatview.SevenGioChiNoticeFloating;
import auth.u16gw.com.body.tribute.GiftBagV2Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.DebouncingUtils;
import com.blankj.utilcode.util.SizeUtils;

import kotlin.Unit;

@SuppressWarnings("ALL")
public class SevenGioChiXF {

    private String mNotice = "";
    private SevenGioChiNoticeFloating mNoticeFloating;
    private SevenGioChiIconFloatView mIconFloatView;
    /**
     * True only while FloatViewHelper reports the icon as attached; it drives both isShowBlocked
     * and the retry loop.
     */
    private boolean isShowFloating = false;
    //显示悬浮
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A null notice keeps the previous text, so mNotice is never set to null here.
     */
    public void setNotice(String notice) {
        if (notice == null) return;
        mNotice = notice;
    }

    private static final class ManagerHolder {
        private static final SevenGioChiXF HOLDER = new SevenGioChiXF();
    }

    public static SevenGioChiXF getInstance() {
        return ManagerHolder.HOLDER;
    }

    private SevenGioChiXF() {
        mNoticeFloating = null;
    }

    /**
     * Self-rescheduling retry: it calls onCreate and posts itself again after 555 ms until the
     * icon is attached.
     */
    private final Runnable mFloatingRun = new Runnable() {
        @Override
        public void run() {
            onCreate();
            if (!isShowFloating) {
                mHandler.postDelayed(mFloatingRun, 555);
            } else {
                mHandler.removeCallbacks(mFloatingRun);
            }
        }
    };

    public void onCreate() {
        // If the icon is already showing, isShowBlocked returns true, so this call removes it and the
        // queued retry rebuilds it about 555 ms later.
        if (isShowBlocked()) {
            isShowFloating = false;
            onDestroy(null);
            return;
        }

        if (!isShowFloating) {
            // Detaches any leftover icon before building a fresh one for the current top activity.
            close();
            LogInUser logInUser = UserInfo.getLogInUser();
            Activity activity = ActivityUtils.getTopActivity();
            mIconFloatView = new SevenGioChiIconFloatView(activity);

            int vipIndex = logInUser.getVipIndex();
            int mYz = logInUser.getMYz();
            mIconFloatView.setIcon(vipIndex, mYz, false, true);
            onRead();
            // The click handler uses the LogInUser captured when the icon was built to refresh the
            // badge, and only a click passing the debounce check opens the gift bag.
            mIconFloatView.setClickFloat(() -> {
                /*隐藏未读标记*/
                mIconFloatView.readIcon().setVisibility(View.GONE);
                /*退出*/
                if (U16gwSDK.userEvent().isLogOut()) {
                    // When logged out, the icon is torn down first; onDestroy then queues a
                    // rebuild, which stays blocked while logged out.
                    onDestroy(null);
                    U16gwSDK.INSTANCE.floatClick(ActivityUtils.getTopActivity(), "");
                    return;
                }
                /*刷新*/
                mIconFloatView.setIcon(logInUser.getVipIndex(), logInUser.getMYz(), false, true);
                if (DebouncingUtils.isValid(mIconFloatView)) {
                    GiftBagV2Activity.entry(ActivityUtils.getTopActivity());
                }
            });

            // 50 dp square, centred in the float container.
            int size = SizeUtils.dp2px(50);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
            mIconFloatView.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER;
            // A false result leaves isShowFloating false, so a pending mFloatingRun keeps
            // retrying.
            isShowFloating = FloatViewHelper.getInstance().createFloatView(mIconFloatView, layoutParams);
            if (isShowFloating) mHandler.removeCallbacks(mFloatingRun);
        }
    }

    /**
     * Calls for a JPlayBaseActivity are ignored. Otherwise both branches cancel and requeue
     * mFloatingRun, so the icon is rebuilt about 555 ms later once isShowBlocked allows. A null
     * activity passes through.
     */
    public void onDestroy(Activity activity) {
        if (activity instanceof JPlayBaseActivity) return;
        if (isShowFloating || mIconFloatView != null) {
            close();
            mIconFloatView = null;
            isShowFloating = false;
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        } else {
            mHandler.removeCallbacks(mFloatingRun);
            mHandler.postDelayed(mFloatingRun, 555);
        }
    }

    private void close() {
        FloatViewHelper.getInstance().closeFloatView(mIconFloatView);
    }

    /**
     * Logged-out users are sent to login, and everyone else to the user centre.
     */
    public void FloatClick(Activity activity, final String url) {
        if (UserInfo.isLoginOut()) {
            U16gwSDK.userEvent().onLogin(activity, null);
        } else {
            U16gwSDK.userEvent().enterUserCenter(activity);
        }
    }

    /**
     * Does nothing until an icon exists.
     */
    public void setFloat(int vipIndex, int mYz) {
        if (mIconFloatView != null)
            mIconFloatView.setIcon(vipIndex, mYz, false, true);
    }

    /*在什么情况下过滤显示*/
    private boolean isShowBlocked() {
        if (!U16gwSDK.getConfigurator().isReady()) return true;
        if (U16gwSDK.getConfigurator().getGameBackground() == null) return true;
        Activity activity = ActivityUtils.getTopActivity();
        if (activity == null) return true;
        if (activity instanceof JPlayBaseActivity) return true;
        if (isShowFloating) return true;
        return U16gwSDK.userEvent().isLogOut();
    }

    /*在什么情况下过滤显示*/
    private boolean isHintUserInfoBlocked() {
        Activity topActivity = ActivityUtils.getTopActivity();
        if (topActivity == null) return true;
        if (topActivity instanceof JPlayBaseActivity) return true;
        if (!mHintUserInfo) return true;
        return U16gwSDK.userEvent().isLogOut();
    }

    public boolean mHintUserInfo = false;

    /**
     * Shows the login tips toast, then opens the notice panel if none is showing and the notice
     * text is non-empty. The notice comes from the current LogInUser.
     */
    public void hintUserInfo() {
        if (isHintUserInfoBlocked()) return;
        Activity activity = ActivityUtils.getTopActivity();
        LogInUser logInUser = U16gwSDK.userEvent().loginUserInfo();
        if (U16gwSDK.userEvent().isLogOut()) return;
        if (logInUser == null) return;
        String tips = logInUser.getTips();
        setNotice(logInUser.getNotice());
        int vipIndex = logInUser.getVipIndex();
        int mYz = logInUser.getMYz();
        if (vipIndex == 0 && mYz == 0) {
            ToastView.toastUserInfo(activity, tips);
        } else {
            ToastView.toastUserInfo(activity, tips);
        }
        // Cleared after the toast, so later resumes show no hint until the flag is set true again.
        mHintUserInfo = false;
        if (mNoticeFloating != null) return;
        if ("".equals(mNotice)) return;
        if (mNotice == null) return;

        mNoticeFloating = new SevenGioChiNoticeFloating(activity);
        mNoticeFloating.setContent(mNotice);
        // Closing detaches the panel and empties mNotice, so it stays closed until a later hint
        // supplies a new notice.
        mNoticeFloating.onCloseView(() -> {
            //关闭公告
            FloatViewHelper.getInstance().closeFloatView(mNoticeFloating);
            mNotice = "";
            mNoticeFloating = null;
            // The close callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        FloatViewHelper.getInstance().createFloatView(mNoticeFloating, layoutParams);
    }

    private void onRead() {
    }

}
