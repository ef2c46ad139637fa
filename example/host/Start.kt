// The start, under Robolectric (the Android host here): the backend stand-in, the application
// (U16gwAppEntry runs U16gwSDK.init), the game's activity, which calls NtModule.AppStartup. Each
// UnitySendMessage is printed as it is sent. Run: see the README.
package host

import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.startBackend
import auth.u16gw.waitFor
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val backend = startBackend()
        try {
            Robolectric.buildActivity(GameActivity::class.java).setup()
            waitFor { U16gwSDK.getConfigurator().getGameApiUrl() != null && U16gwSDK.getConfigurator().getGameBackground() != null }
            println("SDK started: API at ${U16gwSDK.getConfigurator().getGameApiUrl()?.url}, " +
                "messages to the game: ${UnityPlayer.MESSAGES}")
        } finally {
            backend.stop()
        }
    }
}
