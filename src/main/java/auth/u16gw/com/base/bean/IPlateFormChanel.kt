/*
 * Declares what a login channel provides: setup, logout, a tag string, and optional login and pay
 * views built on a panel.
 */
package auth.u16gw.com.base.bean

import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView

interface IPlateFormChanel {

	fun init()

	fun logout()

	fun chanelTag(): String

	/**
	 * Both view hooks default to null, so a channel without its own view needs no override.
	 */
	fun onLoginView(chanelTag: String, mPanelView: ViewHolderPanelView): AbsViewHolder? = null

	fun onPayView(chanelTag: String, mPanelView: ViewHolderPanelView): AbsViewHolder? = null

}
