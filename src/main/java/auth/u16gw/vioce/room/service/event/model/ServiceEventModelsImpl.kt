/*
 * Base event keeping sub-events in insertion order. The live list is returned, and data subclasses
 * leave it out of equals.
 */
package auth.u16gw.vioce.room.service.event.model

open class ServiceEventModelsImpl:  ServiceEventModels {

    private val subEvents = mutableListOf<ServiceEventModels>()


    override fun onSubEvent() : List<ServiceEventModels>{
        return subEvents
    }


    override fun addSubEvent(event: ServiceEventModels){
        subEvents.add(event)
    }
}
