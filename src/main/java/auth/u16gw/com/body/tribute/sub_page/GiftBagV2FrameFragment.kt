/*
 * Hosts a tabbed set of sub-pages under a bottom bar. onCreate picks a candidate page list by
 * login state, then keeps only the pages that the game config lists and does not hide, in config
 * order. onInitView adds one tab per kept page, loads every kept page into one container and shows
 * the requested one. Tab positions and mFragments indexes match because both come from the same
 * loop, so onTabSelected can index the list directly. Every page is cast to IGiftBagSubPage, so
 * each must implement it.
 */
package auth.u16gw.com.body.tribute.sub_page

import android.os.Bundle
import android.view.View

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.GameConfigBean
import auth.u16gw.com.base.apply.MenuButtonConfig
import auth.u16gw.com.base.gadgets.bottom_bar.BottomBar
import auth.u16gw.com.base.gadgets.bottom_bar.BottomBarTab
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.sub_page.bag.GiftBagFragment
import auth.u16gw.com.body.tribute.sub_page.charge.StoreExChangeV2Fragment
import auth.u16gw.com.body.tribute.sub_page.profile.ProfileFragment
import auth.u16gw.com.body.tribute.sub_page.service.ServiceV2Fragment
import auth.u16gw.com.body.tribute.sub_page.square.SquareFragment
import auth.u16gw.com.body.tribute.sub_page.voice_room.VoiceMainRoomFragment

import me.yokeyword.fragmentation.anim.DefaultNoAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class GiftBagV2FrameFragment : JPlayBaseFragment(), BottomBar.OnTabSelectedListener {
    /**
     * Page id to open first. onCreate replaces it with the argument, and an arguments bundle that
     * lacks the key gives 0.
     */
    private var mPageIndex = 1
    /**
     * Index into mFragments of the page being shown; it is saved and restored with instance state.
     */
    private var mShowIndex = 0
    private var mBottomBar: BottomBar? = null
    private val mFragments: MutableList<JPlayBaseFragment> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (if (arguments != null) requireArguments().getInt("mPageIndex") else mPageIndex).also {
            this.mPageIndex = it
        }
        // Cleared so that a repeated onCreate does not append the pages a second time.
        mFragments.clear()
        (if (U16gwSDK.userEvent().isLogOut()) pageLsV2() else pageLs()).also {
            val mReturnData: GameConfigBean? = U16gwSDK.getConfigurator().getGameBackground()
            // With no config or no button list, mFragments stays empty and no tabs are built.
            if (mReturnData != null) {
                val mButtonConfigLs = mReturnData.getButtonConfigLs()
                if (mButtonConfigLs != null) {
                        // The outer loop runs over config entries, so the config order becomes the
                        // tab order. A config id that matches no candidate adds nothing, and a
                        // repeated id adds the same page twice.
                        for (config: MenuButtonConfig in mButtonConfigLs) {
                            for (mPageItem: JPlayBaseFragment in it) {
                                if ((mPageItem as IGiftBagSubPage).pageId() == config.getId() && !config.isOnHide()) {
                                    mFragments.add(mPageItem)
                                }
                            }
                        }
                    }
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_gift_bag_v2_frame_fragment
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultNoAnimator()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            mShowIndex = savedInstanceState.getInt("mShowIndex")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("mShowIndex", mShowIndex)
    }

    override fun onInitView(mRootView: View, savedInstanceState: Bundle?) {
        super.onInitView(mRootView, savedInstanceState)
        this.mBottomBar = mRootView.findViewById(R.id.mBottomBar)
        //Load Fragment
        val mReadStatus = U16gwSDK.getConfigurator().getGameMsgRead()?.toMap() ?: mutableMapOf()

        var index = 0
        for (item in mFragments) {
            // If no kept page has the requested id, mShowIndex keeps its earlier value. For
            // example, if the second kept page has that id, mShowIndex becomes 1.
            if (mPageIndex == (item as IGiftBagSubPage).pageId()) mShowIndex = index
            index++
            _mActivity?.run {
                mBottomBar?.addItem(
                    BottomBarTab(this).setIconRes(item.icon())
                        .setTitleRes(item.title())
                        .setUnreadCountVisible((mReadStatus[item.pageId().toString()] ?: "0") != "0")
                )
            }

        }
        // All pages are added at once and only the one at mShowIndex starts visible; the others
        // are switched in later by showHideFragment.
        loadMultipleRootFragment(R.id.mFragmentContent, mShowIndex, *mFragments.toTypedArray())
        mBottomBar?.run {
            setOnTabSelectedListener(this@GiftBagV2FrameFragment)
        }
        // If this call reaches onTabSelected, the early return there skips it because the index
        // already equals mShowIndex.
        mBottomBar?.setCurrentItem(mShowIndex)
        //Hide the bottom bar when logged out
        if (U16gwSDK.userEvent().isLogOut()) {
            mRootView.findViewById<View>(R.id.mBottomBarFrame)?.visibility = View.GONE
        }
    }

    private fun pageLs(): List<JPlayBaseFragment> {
        return listOf(
            GiftBagFragment.newInstance(),
            ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(),
            VoiceMainRoomFragment.newInstance(),
            SquareFragment.newInstance(),
            ProfileFragment.newInstance()
        )
    }

    /**
     * Candidate list used when logged out; it still has to pass the config filter.
     */
    private fun pageLsV2(): List<JPlayBaseFragment> {
        return listOf(
            ServiceV2Fragment.newInstance()
        )
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        // Selecting the tab that is already shown does nothing.
        if (mShowIndex == position) {
            return
        }
        mShowIndex = position
        val mShow: JPlayBaseFragment = mFragments[position]
        val mHide: JPlayBaseFragment = mFragments[prePosition]
        // After the swap, the new page is told it opened and the old one that it closed, which
        // sets their root alpha through IGiftBagSubPage.
        showHideFragment(mShow, mHide)
        (mShow as IGiftBagSubPage).onPageOpenedStatus(true)
        (mHide as IGiftBagSubPage).onPageOpenedStatus(false)
    }

    override fun onTabUnselected(position: Int) {

    }

    override fun onTabReselected(position: Int) {

    }

    companion object {
        /**
         * The page id is read back in onCreate to choose the first tab.
         */
        fun newInstance(mPageIndex: Int): GiftBagV2FrameFragment {
            val mArgs = Bundle()
            mArgs.putInt("mPageIndex", mPageIndex)
            val fragment = GiftBagV2FrameFragment()
            fragment.arguments = mArgs
            return fragment
        }
    }
}
