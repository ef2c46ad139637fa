/*
 * Combines IVoiceRoom and ContentViewProxy into the single interface that the room panels use.
 */
package auth.u16gw.vioce.room.rooms

import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy

interface VoiceRoomViewProxy : IVoiceRoom, ContentViewProxy {


}
