package auth.u16gw.com.body.util.pick_up_media

/**
 * The SDK's media picker is the chat's one (auth.u16gw.im.pick_up_media): this package names its
 * entity and copy helper, so both pickers hand on the same results.
 */
typealias PickUpMediaEntity = auth.u16gw.im.pick_up_media.PickUpMediaEntity
typealias FileCopyHelper = auth.u16gw.im.pick_up_media.FileCopyHelper
