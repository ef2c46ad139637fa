/*
 * Acts as a facade over platform channels. init maps the app's game channel to one implementation
 * class, loads it by reflection and keeps it. Login view, pay view and logout calls are then
 * forwarded to it. An unmapped channel or a failed load leaves the list empty, so the view methods
 * return null and logout does nothing.
 */
package auth.u16gw.com.body.entry

import auth.u16gw.com.base.apply.AppInfo
import auth.u16gw.com.base.bean.IPlateFormChanel
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView

class PlateFromChanel private constructor() : IPlateFormChanel {

    private val list = mutableListOf<IPlateFormChanel>()

    private fun gameChanel(): String {
        return AppInfo.gameChanel(U16gwSDK.getContext())
    }

    private fun chanelClasses(): Map<String, String> {
        return mapOf(
            "LD" to "auth.u16gw.com.lei.dian.pay.chanel.LeiDianPlateFromChanel",
            "h" to "auth.u16gw.com.chanels.huaweipay.HuaWeiPlateFormChanel"
        )
    }

    override fun init() {
        // Clearing first means a second init call replaces the loaded channel instead of adding a
        // duplicate.
        list.clear()
        chanelClasses()[gameChanel()]?.apply {
            try {
                // The class needs a public no-arg constructor and must implement IPlateFormChanel;
                // otherwise the exception is printed and nothing is added.
                val newInstance = Class.forName(this).newInstance() as IPlateFormChanel
                newInstance.init()
                list.add(newInstance)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun chanelTag(): String {
        return ""
    }

    override fun onLoginView(chanelTag: String, mPanelView: ViewHolderPanelView): AbsViewHolder? {
        return list.firstOrNull {
            it.chanelTag() == chanelTag
        }?.onLoginView(chanelTag, mPanelView)
    }

    override fun onPayView(chanelTag: String, mPanelView: ViewHolderPanelView): AbsViewHolder? {
        return list.firstOrNull {
            it.chanelTag() == chanelTag
        }?.onPayView(chanelTag, mPanelView)
    }

    override fun logout() {
        list.forEach {
            it.logout()
        }
    }

    companion object {

        private var instance: PlateFromChanel? = null

        @JvmStatic
        fun getInstance() =
            instance ?: PlateFromChanel().also { instance = it }
    }
}
