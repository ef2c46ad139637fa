/*
 * Gives a tab layout a title read from a string resource through the app context, plus resource
 * ids for the selected and unselected icons.
 */
package auth.u16gw.com.base.bean

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import auth.u16gw.com.base.global.SevenWAppGlobals

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(
	@StringRes private val titleId: Int = -1,
	@DrawableRes private val selectedIcon: Int = 0,
	@DrawableRes private val unSelectedIcon: Int = 0
) : CustomTabEntity {

	override fun getTabTitle(): String {
		// A titleId of -1, the default, means no title and returns an empty string.
		return if (titleId != -1) {
            SevenWAppGlobals.getContext().getString(titleId)
		} else ""
	}

	override fun getTabSelectedIcon(): Int = selectedIcon

	override fun getTabUnselectedIcon(): Int = unSelectedIcon

}
