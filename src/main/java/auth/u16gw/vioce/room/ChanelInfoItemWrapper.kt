/*
 * Maps a JSON "list" array to ls, which is null if that key is absent.
 */
package auth.u16gw.vioce.room

import com.google.gson.annotations.SerializedName

data class ChanelInfoItemWrapper(
    @SerializedName("list")
    val ls: List<ChanelInfoItem>?
)
