/*
 * Runs a repeating heartbeat on an IO coroutine loop that continues while a volatile flag is set.
 * Each pass asks the service's API event object for a heartbeat, then suspends for the current
 * interval. A returned heartbeat replaces the stored one, resets the interval and is handed back
 * through setHeartbeat. syncRoomState sends the stored heartbeat's lastTime. The service reference
 * lives in a delegate, and stop clears it before ending the loop.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log
import auth.u16gw.vioce.room.helper.Heartbeat
import auth.u16gw.vioce.room.helper.RoomState
import auth.u16gw.vioce.room.service.VoiceRoomForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HeartbeatServiceEvent:ServiceEvent {
    private val delegate = ServiceEventImpl()
    companion object{
        private val TAG = "HeartbeatServiceEvent"
    }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var job: Job? = null

    // 是否正在运行
    @Volatile
    private var running = false
    private var mHeartbeat: Heartbeat ?= null
    // 记录当前间隔时间（毫秒）
    @Volatile
    private var intervalMs: Long = 3000L   // 初始 3 秒
    private val maxInterval = 30 * 1000L    // 最大 30 秒
    fun getHeartbeat(): Heartbeat?{
        return mHeartbeat
    }
    fun start() {
        // Guard so a second start call does not launch a second loop.
        if (running) return
        running = true

        job = scope.launch {
            while (running) {
                Log.d(TAG, "start: 111")
                notifyServer { } // 调用服务端接口
                // The interval is read on each pass, so a new value from the server applies to the
                // next wait.
                delay(intervalMs) // 等待指定间隔
            }
        }
    }

    private fun notifyServer(call:(Boolean) -> Unit){
       getService()?.mApiServiceEvent?.heartbeat { success, it ->
            call(success)
            it?.let { beat ->
                mHeartbeat = beat
                // 更新心跳间隔
                intervalMs = (beat.heartbeatInterval?:3) * 1000L

                getService()?.mApiServiceEvent?.setHeartbeat(beat)
            }
        }
    }

    fun stop() {
        updateService(null)
        // Clearing the flag ends the while loop, and cancel also interrupts a pending delay.
        running = false
        job?.cancel()
        job = null
    }

    // 手动同步房间状态
    fun syncRoomState(callBack:(RoomState?) -> Unit)
    {
        // The lastTime is null until the first heartbeat has been stored.
        getService()?.mApiServiceEvent?.syncRoomState(mHeartbeat?.lastTime){
            callBack(it)
        }
    }






    override fun getService(): VoiceRoomForegroundService? = delegate.getService()
    override fun updateService(mService: VoiceRoomForegroundService?) {
        delegate.updateService(mService)
    }





}
