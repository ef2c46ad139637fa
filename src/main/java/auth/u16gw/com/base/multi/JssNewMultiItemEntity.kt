package auth.u16gw.com.base.multi

/**
 * An item of a multi-type list; its type picks the row layout or provider.
 */
interface JssNewMultiItemEntity {
    val itemType: Int
}
