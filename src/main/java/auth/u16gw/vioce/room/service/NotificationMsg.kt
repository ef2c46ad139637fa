/*
 * Carries one notification's optional icon, color, reassignable id (default -1), name and content.
 */
package auth.u16gw.vioce.room.service

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class NotificationMsg(
    @DrawableRes val icon: Int? = null,
    @ColorInt val color: Int,
    var id: Int = -1,
    val name:String,
    val content:String
)
