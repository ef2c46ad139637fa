/*
 * Picks the action model that handles a JSON command by its message type. The type is read once,
 * then matched against every model's type list, and all candidate models share the same
 * ServiceEvent provider.
 */
package auth.u16gw.vioce.room.service.event.model

import auth.u16gw.vioce.room.service.event.ServiceEvent

class ServiceActionModelHolder {

    /**
     * Builds six fresh models on each call, and their order decides ties, since the last match
     * wins.
     */
    private fun actionModelList(provider: ServiceEvent): List<ServiceActionModel>{
        val mList: MutableList<ServiceActionModel> = mutableListOf()
        mList.add(MicPrimaryEntity(provider))
        mList.add(MicAuthEntity(provider))
        mList.add(ActionNormal(provider))
        mList.add(ActionRetract(provider))
        mList.add(ActionAutoOffline(provider))
        mList.add(ActionRoomUpdate(provider))
        return mList
    }

    fun getActionModel(json: String, provider: ServiceEvent): ServiceActionModel? {
        // A null parse result or a null type becomes an empty string before matching.
        var mType  = ServiceEmptyActionModel().parseCmdMsg(json)?.mType ?: ""
        var actionModel: ServiceActionModel? = null
        // the last model whose types contain the message type wins
        actionModelList(provider).forEach { action ->
            action.onType().forEach { mCurrentMType ->
                if (mType == mCurrentMType) {
                    actionModel = action
                }
            }
        }
        return  actionModel
    }
}
