package auth.u16gw.com.base.apply

/**
 * /menuRed's data: unread counts by page id, e.g. {"4":"2","100":"0"}.
 */
class MenuButtonReadStatusWrapper : HashMap<String, String>() {
    fun toMap(): Map<String, String> = this
}
