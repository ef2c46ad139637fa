/*
 * Shows a sub page whose only runtime work is to put its localized title into the title view the
 * first time lazy init runs. It reports its icon, title, id and opened flag through the sub-page
 * contract, and the opened flag is just whatever the host last passed to onPageOpenedStatus.
 */
package auth.u16gw.com.body.tribute.sub_page.square

import android.os.Bundle
import android.view.View
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage

class SquareFragment : JPlayBaseFragment(), IGiftBagSubPage{

    /**
     * Guards the title setup so a repeated lazy-init call leaves the view alone.
     */
    private var isInit = false

    private var onViewOpened = false

    companion object{
        fun newInstance(): SquareFragment {
            val args = Bundle()
            val fragment = SquareFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.main_square_fragment
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_square
    }

    override fun title(): Int {
        return R.string.gift_floating_square
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        if(!isInit){
            isInit = true
            // If the root view or mTitle is missing, the text is skipped, but isInit is already
            // true, so later calls will not try again.
            view?.findViewById<TextView>(R.id.mTitle)?.setText(title())
        }
    }

    override fun onRootView(): View = requireView()

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    override fun pageId(): Int {
        return 100
    }

}
