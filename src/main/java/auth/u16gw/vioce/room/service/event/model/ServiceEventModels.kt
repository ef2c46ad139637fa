/*
 * Serializable event contract whose defaults report no sub-events and ignore added ones.
 */
package auth.u16gw.vioce.room.service.event.model

import java.io.Serializable

interface ServiceEventModels: Serializable {

    fun onSubEvent() : List<ServiceEventModels>{
        return emptyList()
    }

    fun addSubEvent(event: ServiceEventModels){
    }
}
