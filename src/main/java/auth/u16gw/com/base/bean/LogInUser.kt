/*
 * Holds the user record that Gson fills by the serialized field names, and derives the private
 * token from it. getToken decrypts the token field once, using keys built from the configured game
 * id, the device id and the game key, then caches the result. Equality and hashing both reduce to
 * the user id, and distinctUsers and order rely on that to merge and rank saved accounts.
 */
package auth.u16gw.com.base.bean

import auth.u16gw.com.base.apply.ApiCrypter
import auth.u16gw.com.base.apply.MD5Util
import auth.u16gw.com.base.config.Configurator

import com.blankj.utilcode.util.DeviceUtils
import com.google.gson.annotations.SerializedName

/**
 * 用户登录
 */
data class LogInUser(
        @SerializedName("token") val tk: String? = null,
        @SerializedName("uid") val userid: String? = null,
        @SerializedName("nick") var user: String? = null,
        @SerializedName("notice") val notice: String? = null,
        @SerializedName("tips") val tips: String? = null,
        @SerializedName("vip") val vipIndex: Int = 0,
        @SerializedName("yz") val mYz: Int = 0,
        @SerializedName("yztime") val yzTime: String? = null,
        @SerializedName("edition") val edition: String? = null,
        @SerializedName("version") val version: Int = 0,
        @SerializedName("force") val force: Int = 0,
        @SerializedName("download") val download: String? = null,
        @SerializedName("auth") val auth: Int = 0,
        @SerializedName("openpay") val openPay: Int = 0,
        @SerializedName("info") var infoConfig: InfoConfig? = null,
        @SerializedName("lastLogInTime") var lastLogInTime: Long = 0,
        @SerializedName("mLogInType") var mLogInType: String = "",
        @SerializedName("mTokenPri") private var mTokenPri: String = "",
        @SerializedName("isreg") var isReg: Int? = 0,
        @SerializedName("chatId") var chatId: String? = "",
        @SerializedName("avatar") var avatar: String? = "",
        @SerializedName("chatToken") var chatToken: String? = ""
) {

        fun imId(): String = userid ?: ""

        //是否注册
        fun isRegister(): Boolean = (isReg == 1)

        /**
         * Returns the cached value when there is one; if decryption gives an empty string, every
         * later call decrypts again.
         */
        fun getToken(): String {
                if (mTokenPri.isNotEmpty()) {
                        return mTokenPri
                }
                refreshToken()
                return mTokenPri
        }

        /**
         * Two users are equal when their user ids match, and all users with a null id are equal
         * because each renders as the text null.
         */
        override fun equals(other: Any?): Boolean {
                if (other is LogInUser) {
                        return this.toString() == other.toString()
                }
                return false
        }

        override fun hashCode(): Int {
                return toString().hashCode()
        }

        /**
         * distinctUsers() deduplicates on this string, so it must stay the userid alone.
         */
        override fun toString(): String {
                return "$userid"
        }

        /**
         * 刷新缓存<br></br>
         * 缓存token
         */
        fun refreshToken() {
                // The first key depends on both the game and this device, so a token saved on
                // another device is decrypted with different input here.
                val gameMd5: String = MD5Util.toMd5(Configurator.getInstance().getGameId() + DeviceUtils.getUniqueDeviceId()).reversed()
                val md5Key: String = MD5Util.toMd5(Configurator.getInstance().getGameKey()).reversed()
                // Takes 16 characters, positions 12 to 27, of the reversed game-key digest, so
                // that digest must be at least 28 characters long.
                val key = md5Key.substring(12, 28)
                mTokenPri = ApiCrypter.decrypt(tk, gameMd5, key)
        }

        companion object {
                @JvmStatic
                fun distinctUsers(ls: List<LogInUser>): List<LogInUser> {
                        val set = HashSet<String>()
                        val list = ArrayList<LogInUser>()
                        for (o in ls) {
                                // Keeps the first entry for each user id and drops later
                                // duplicates, whatever their login times.
                                if (set.add(o.toString())) {
                                        list.add(o)
                                }
                        }
                        return list
                }

                /**
                 * Deduplicates first, then sorts newest login first: A(time 5), B(time 9), A(time
                 * 7) gives B then A, and A keeps time 5.
                 */
                @JvmStatic
                fun order(ls: List<LogInUser>): List<LogInUser> = distinctUsers(ls).sortedByDescending { it.lastLogInTime }
        }

}
