/*
 * String identifiers for each third-party login channel, passed around as plain keys. The values
 * differ in case and form, so comparisons must use them exactly as declared.
 */
package auth.u16gw.com.base.apply.otherlogin;

public class Constants {


    /**
     * google登录
     */
    public static final String GOOGLE = "google";

    /**
     * Facebook登录
     */
    public static final String FACEBOOK = "facebook";

    /**
     * 华为手机登录
     */
    public static final String HUAWEI = "h";

    /**
     * Twitter登录
     */
    public static final String TWITTER = "twitter";

    /**
     * LINE登录
     */
    public static final String LINE = "line";

    /**
     * Tiktok登录
     */
    public static final String TIKTOK = "TikTok";

    /**
     * LiveApp
     */
    public static final String LiveApp = "LiveApp";

    /**
     * idGameBox
     */
    public static final String idGameBox = "idGameBox";

    /**
     * LD
     */
    public static final String LEI_DIAN = "LD";

}
