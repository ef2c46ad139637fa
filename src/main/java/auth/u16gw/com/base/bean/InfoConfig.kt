package auth.u16gw.com.base.bean

/**
 * The "info" object of a logged-in user; the SDK reads none of its fields.
 */
class InfoConfig
