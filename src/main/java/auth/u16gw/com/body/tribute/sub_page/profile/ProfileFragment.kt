/*
 * Shows the profile sub-page of the gift-bag panel: a header view above a list of profile
 * functions, loaded from "/userMainCenter" each time the page becomes visible. onInitView builds
 * the adapter over mList, adds ProfileHeaderView as a list header and registers this fragment as
 * the item click listener. On a successful load, getUserProfile passes the response to update,
 * which refreshes the header and the rows. mProfileBean acts as the shared "content already shown"
 * flag: once set, a later refresh neither shows the spinner nor replaces the content with an
 * error. A clicked row's id either opens a child fragment, clears the cache, or goes to webEvent.
 */
package auth.u16gw.com.body.tribute.sub_page.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.acache.ACache
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.apply.listview_adapter.CommonListviewAdapter
import auth.u16gw.com.base.apply.listview_adapter.ListviewViewHolder
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.statelayout.StateLayout
import auth.u16gw.com.base.global.SevenWAppGlobals
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccess
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.h5.SevenGioChiWebViewActivity
import auth.u16gw.com.body.tribute.sub_page.IGiftBagSubPage
import auth.u16gw.com.body.tribute.sub_page.profile.account_band.AccountBandSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.account_setting.AccountSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.password_setting.PasswordSettingFragment
import auth.u16gw.com.body.tribute.sub_page.profile.sys_msg.SysMsgFragment
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history.MyHistoryFragment

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils

class ProfileFragment : JPlayBaseFragment(), IGiftBagSubPage
        , AdapterView.OnItemClickListener {

    // State container that switches between the loading, content and error views.
    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null
    private var mAdapter: CommonListviewAdapter<UserProfileFun>? = null
    // Last response handed to update; null until then, which getUserProfile's callbacks read as
    // "nothing shown yet".
    private var mProfileBean: UserProfileBean? = null
    private var mProfileHeaderView: ProfileHeaderView? = null

    // Backing list given to the adapter; onItemClick indexes into it after subtracting the header
    // rows.
    val mList = mutableListOf<UserProfileFun>()


    // Names IGiftBagSubPage explicitly, so that supertype's implementation is the one used.
    override fun animateDuration(): Long {
        return super<IGiftBagSubPage>.animateDuration()
    }

    override fun onPageSupportInvisible() {
        super<IGiftBagSubPage>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<IGiftBagSubPage>.onPageSupportVisible()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMSuperBackPressedSupport(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_profile_fragment
    }

    override fun icon(): Int {
        return R.drawable.main_gift_floating_profile
    }

    override fun title(): Int {
        return R.string.gift_floating_profile
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)

        mAdapter = object : CommonListviewAdapter<UserProfileFun>(_mActivity
                , R.layout.main_profile_fragment_item_list, mList) {
            override fun convert(viewHolder: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
                // The divider shows on every row but the last, and the background is chosen by
                // position: with 3 rows, positions 0, 1 and 2 get the first, center and end
                // backgrounds. With 1 row, position 0 matches the first branch, so it gets the
                // first background.
                viewHolder?.setText(R.id.mTitle, item?.name)
                        ?.setText(R.id.mTitleEx, item?.description)
                        ?.setImageByUrl(R.id.mAvatar, item?.images)
                        ?.setVisible(R.id.mLine, position < mList.size - 1)
                        ?.setBgResource(R.id.mBag, when (position) {
                            0 -> R.drawable.main_profile_fragment_item_first_bg
                            mList.size - 1 -> R.drawable.main_profile_fragment_item_end_bg
                            else -> R.drawable.main_profile_fragment_item_center_bg
                        })
            }

        }
        mListView?.setAdapter(mAdapter)
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        // The header takes list position 0, so every row position is shifted by one, and
        // onItemClick corrects for that.
        mListView?.addHeaderView(mProfileHeaderView)
        mProfileHeaderView?.setMIntoSysMsg {
            // DebouncingUtils rejects repeated clicks on the same view within its interval, so a
            // double tap opens one fragment.
            if (DebouncingUtils.isValid(requireView())) {
                start(SysMsgFragment.newInstance())
            }
        }
        mListView?.setOnItemClickListener(this)
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        // Stores the opened state reported through the sub-page interface so that isPageOpened can
        // return it.
        onViewOpened = mOpenedStatus
    }

    private var onViewOpened = false
    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        // Refetches on every visibility change, so values changed in child fragments appear when
        // the user returns.
        getUserProfile()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    private fun getUserProfile() {
        // The spinner appears only when nothing has been shown yet; a refresh keeps the current
        // content on screen.
        if (mProfileBean == null) mLoading?.showLoading()
        val userid = UserInfo.getUserid()
        val token = UserInfo.getToken()
        RestClient.builder(DataConvert(UserProfileBean::class.java))
                .url("/userMainCenter")
                .params("uid", userid)
                .params("token", token)
                .success(object : ISuccess<UserProfileBean> {
                    override fun onSuccess(response: UserProfileBean?) {
                        mLoading?.showContent()
                        update(response)
                    }
                })
                .error(object : IError {
                    override fun onError(code: Int, msg: String) {
                        Log.d("onError", "onError: $msg")
                        // An error replaces the view only when no content exists yet; otherwise it
                        // is just logged and the old data stays.
                        if (mProfileBean == null) {
                            mLoading?.setErrorTextEx(msg)
                            mLoading?.showError()
                        }
                    }
                })
                .failure(object : IFailure {
                    override fun onFailure() {
                        // Failure means no usable response; it shows the no-network text under the
                        // same empty-only rule as onError.
                        if (mProfileBean == null) {
                            mLoading?.setErrorTextEx(U16gwSDK.getContext().getString(R.string.str_not_network))
                            mLoading?.showError()
                        }
                    }
                })
                .build()
                .post()
    }

    private fun update(response: UserProfileBean?) {
        mProfileBean = response
        mProfileHeaderView?.update(response)
        response?.list?.forEach {
            // Row "5" is the cache row: its description is overwritten with the local ACache size
            // as a human-readable file size before the rows are replaced.
            if (it.id == "5") {
                it.description = Formatter.formatFileSize(U16gwSDK.getContext(), ACache.get().cacheSize())
            }
        }
        mAdapter?.replace(response?.list)
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Converts a list position to an index in mList: with one header, position 0 gives -1 and
        // is ignored, and position 1 maps to mList[0].
        val i = position - (mListView?.headerViewsCount ?: 0)
        if (i >= 0) {
            val mItem = mList[i]
            Log.d("ProfileFragment", "onItemClick: mItem.id " + mItem.id)
            Log.d("ProfileFragment", "onItemClick: mItem.name " + mItem.name)
            when (mItem.id) {
                "1" -> {//昵称设置
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(AccountSettingFragment.newInstance(mItem.name))
                    }
                }
                "2" -> {//密码修改
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(PasswordSettingFragment.newInstance())
                    }
                }
                "3" -> {//绑定设置
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(AccountBandSettingFragment.newInstance())
                    }
                }
                "4" -> {//客服处理历史（我提交的问题）
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        val title = U16gwSDK.getContext().getString(R.string.m_on_line_issue)
                        start(MyHistoryFragment.newInstance(title))
                    }
                }
                "5" -> {//清理缓存
                    // Clears the cache and then refetches, so update rewrites row "5" with the new
                    // cache size.
                    ACache.get().clear()
                    getUserProfile()
                }
                else -> webEvent(mItem)
            }
        }
    }


    private fun webEvent(mItem: UserProfileFun) {
        // Returns early only for an empty url.
        if (mItem.url?.length == 0) return
        // "webview" opens a url built from mItem.url in the in-app web view. "web" builds the same
        // way and hands it to an external app. Any other type does nothing.
        if (mItem.type == "webview") {
            val url = RestClient.builder(DataConvert<String>())
                    .url(mItem.url)
                    .params(mItem.toMap())
                    .webUrl()
            SevenGioChiWebViewActivity.entry(requireContext(), AppUtils.getAppName(), url = url)
        } else if (mItem.type == "web") {
            val url = RestClient.builder(DataConvert<String>())
                    .url(mItem.url)
                    .params(mItem.toMap())
                    .webUrl()
            LogUtils.dTag(TAG, "web $url")
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Checks that some installed app handles the VIEW intent before starting it; if none
            // does, a retry hint toast is shown instead.
            if (intent.resolveActivity(requireContext().packageManager) != null) {
                requireContext().startActivity(intent)
            } else {
                ToastView.toastInfo(SevenWAppGlobals.getContext(), SevenWAppGlobals.getContext().getString(R.string.str_url_error_and_retry_hint))
            }
        }
    }

    override fun pageId(): Int {
        return 4
    }

    companion object {
        private const val TAG = "ProfileFragment"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }

        private const val mAvatar = "mAvatar"
        private const val mTitle = "mTitle"
        private const val mTitleEx = "mTitleEx"
        private const val mData = "mData"
    }

}
