/*
 * Lets code in a voice room reach its view model, fragment, foreground service and room details,
 * leave the room, or open a user's popup.
 */
package auth.u16gw.vioce.room.rooms

import androidx.fragment.app.Fragment
import auth.u16gw.vioce.room.agora_sdk.VoiceRoomDetail
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService

/**
 * Nullable results are null until the service is bound.
 */
interface IVoiceRoom {

    fun viewModel(): VoiceRoomViewModel?

    fun fragment(): Fragment;

    fun service(): VoiceRoomForegroundService?

    fun exit()

    val roomInfo: VoiceRoomDetail?

    fun showUserPopup(uid: String, mType: String, chatId: String = "")

}
