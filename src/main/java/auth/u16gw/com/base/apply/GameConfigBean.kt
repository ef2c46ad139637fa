/*
 * Holds game configuration read by Gson, with helpers that read the flag fields and supply a
 * default menu when none is sent.
 */
package auth.u16gw.com.base.apply

import com.google.gson.annotations.SerializedName

data class GameConfigBean(
    @SerializedName("gameBackground") var gameBackground: String? = null,
    @SerializedName("companyInformation") val companyInformation: String? = null,
    @SerializedName("sdkBackGround") var sdkBackGround: String? = null,
    @SerializedName("gamePackageDes") val gamePackageDes: String? = null,
    @SerializedName("googlePayNews") val googlePayNews: Int = 0,
    @SerializedName("isTourist") val isTourist: Int = 0,
    @SerializedName("isLD") val isLD: Int? = 0,
    @SerializedName("isP") var isP: String? = "",
    @SerializedName("menu") var menuConfigLs: List<MenuButtonConfig>? = null,
    @SerializedName("iimd") var imSdkAppId: String? = null,
    @SerializedName("raid") var agoraAppId: String? = null
) {
    /**
     * With no menu in the config, five default buttons are used; the fourth passes -1 as its
     * second argument.
     */
    fun getButtonConfigLs() = menuConfigLs ?: listOf(
        MenuButtonConfig(1), MenuButtonConfig(2), MenuButtonConfig(3),
        MenuButtonConfig(100, -1), MenuButtonConfig(4)
    )

    /**
     * True when isP is null, not a number, or any number other than 0 or 1; for example "2", "" or
     * "abc" give true and "0" gives false.
     */
    fun onIsPyNon(): Boolean {
        return if (null == isP) {
            true
        } else try {
            isP?.toInt() != 0 && isP?.toInt() != 1
        } catch (e: Exception) {
            true
        }
    }

    fun onIsPy(): Boolean {
        return "1" == isP
    }

    fun isTouristOn() = isTourist == 1

    fun isOnLD(): Boolean {
        // Compares the string form, so a null isLD becomes "null" and counts as off.
        return "1" == isLD.toString()
    }
}
