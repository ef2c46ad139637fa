/*
 * Receives every IM notification that GameIm passes on to its listeners.
 */
package auth.u16gw.im

import com.example.myims.ImMsg

interface GameImListener {
    fun onNotify(msg: ImMsg)
}
