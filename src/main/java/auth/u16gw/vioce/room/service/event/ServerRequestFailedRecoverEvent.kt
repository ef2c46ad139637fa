/*
 * Runs a background loop that re-posts queued HTTP queries until each one succeeds or runs out of
 * attempts. Queries added through addExtraQuery land in mappingRes. Each round filters mappingRes
 * into the batch to send and then empties it, so only callback outcomes and newly added queries
 * feed the next round. Each response callback writes back a copy of its query with the success
 * flag set and the attempt count raised by one. start launches the loop on an IO scope, and stop
 * clears the service reference and cancels the loop.
 */
package auth.u16gw.vioce.room.service.event

import android.util.Log

import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.vioce.room.helper.HeartbeatExtraQuery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each instance gets its own weak service holder through ServiceEventImpl, which stop empties with
 * updateService(null).
 */
class ServerRequestFailedRecoverEvent : ServiceEvent by ServiceEventImpl() {

    /**
     * Holds the loop coroutine so that stop can cancel it; it is null before start and after stop.
     */
    private var job: Job? = null
    /**
     * Volatile because start and stop may run on other threads while the IO loop reads the flag.
     */
    @Volatile
    private var running = false
    /**
     * SupervisorJob keeps one failing child from cancelling the scope; stop cancels only the job,
     * so a later start can launch on the same scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    private var intervalMs = 3000L
    /**
     * mapping is the batch sent in the current round. mappingRes collects callback results and new
     * queries, and the next round reads from it. The IO loop, the main-thread callbacks and
     * addExtraQuery touch both under this instance's lock.
     */
    private val mapping= arrayListOf<HeartbeatExtraQuery>()
    private val mappingRes= arrayListOf<HeartbeatExtraQuery>()

    @Synchronized
    fun addExtraQuery(query: HeartbeatExtraQuery) {
        // Adding to mapping as well has no effect on sending, because the next round clears
        // mapping first; only the mappingRes entry decides whether the query goes out.
        mapping.add(query)
        mappingRes.add(query)
    }

    fun start() {
        if (running) return
        running = true
        job = scope.launch {
            while (running) {
                Log.d(TAG, "start: 111" )
                requestAgain()

                // The delay comes after the request, so the first round fires as soon as start is
                // called.
                delay(intervalMs)
            }
        }
    }

    // Retries every query that has not succeeded yet and has been tried fewer than 3 times
    @Synchronized
    private fun requestAgain() {
        mapping.clear()
        mappingRes.forEach {
            if (!it.isSuccess&& it.count<3){
                mapping.add(it)
            }
        }
        // Entries that succeeded or reached a count of 3 are dropped here. With a new query at
        // count 0, the failures write counts 1, 2 and 3, so it is sent at most 3 times.
        mappingRes.clear()

        // Posting only enqueues requests, and results arrive later through the callbacks, so a
        // round never waits for replies.
        mapping.forEach {
            onRequestAgain(it)
        }
    }

    private fun onRequestAgain(mQuery:HeartbeatExtraQuery){
        RestClient.builder(DataConvert(String::class.java))
            .url(mQuery.url)
            .params(mQuery.param)
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    synchronized(this@ServerRequestFailedRecoverEvent) {
                        // Entries are matched by url, so two queries with the same url share one
                        // slot and the later result overwrites the earlier one.
                        val pos = mappingRes.indexOfFirst { it.url == mQuery.url }

                        if (pos>=0){
                            // The count is taken from the query that was sent, not from the stored
                            // entry.
                            mappingRes[pos]=mQuery.copy(isSuccess = true, count = mQuery.count + 1)
                        }else{
                            mappingRes.add(mQuery.copy(isSuccess = true, count = mQuery.count + 1))
                        }
                    }
                }
            })
            .error(object : IError {
                override fun onError(code: Int, msg: String) {
                    synchronized(this@ServerRequestFailedRecoverEvent) {

                        val pos = mappingRes.indexOfFirst { it.url == mQuery.url }

                        if (pos>=0){
                            mappingRes[pos]=mQuery.copy(isSuccess = false, count = mQuery.count + 1)
                        }else{
                            mappingRes.add(mQuery.copy(isSuccess = false, count = mQuery.count + 1))
                        }
                    }
                }
            })
            .failure(object : IFailure {
                override fun onFailure() {
                    synchronized(this@ServerRequestFailedRecoverEvent) {
                        val pos = mappingRes.indexOfFirst { it.url == mQuery.url }

                        if (pos>=0){
                            mappingRes[pos]=mQuery.copy(isSuccess = false, count = mQuery.count +1 )
                        }else{
                            mappingRes.add(mQuery.copy(isSuccess = false, count = mQuery.count + 1))
                        }
                    }
                }
            }).build().post()
    }

    fun stop() {
        updateService(null)
        // Clearing running stops the loop at its next check, and cancelling the job also
        // interrupts a pending delay.
        running = false
        job?.cancel()
        job = null
    }

    companion object {
        private const val TAG = "ServerRequestFailedReco"
    }
}
