/*
 * Lets the user describe an issue, optionally attach images, and submit it as a service work
 * order. Submitting shows the mUpLoad indicator, then either uploads the images through
 * MyIssueSendViewHolder or goes straight on, and posts the text plus any image list to
 * /serviceWorkOrderAdd. A parsed success opens OnLineFragment for the new work_id in place of this
 * screen; a reply it cannot parse calls onNotify and returns instead. Every outcome hides the
 * indicator. The title comes from the arguments written by newInstance, and onDestroy unlinks the
 * callback and the view holder.
 */
package auth.u16gw.com.body.tribute.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.os.bundleOf

import auth.u16gw.com.R
import auth.u16gw.com.base.JPlayBaseFragment
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.bean.UserInfo
import auth.u16gw.com.base.gadgets.abs_view_holder.ContentViewProxy
import auth.u16gw.com.base.gadgets.abs_view_holder.ViewHolderPanelView
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import auth.u16gw.com.base.net_work.callback.IError
import auth.u16gw.com.base.net_work.callback.IFailure
import auth.u16gw.com.base.net_work.callback.ISuccessJsonRaw
import auth.u16gw.com.body.entry.U16gwSDK
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.OnLineFragment
import auth.u16gw.com.neck.view_holder.MyIssueSendViewHolder

import com.google.gson.JsonParser

class MyIssueSendFragment : JPlayBaseFragment(), View.OnClickListener, ContentViewProxy {

    private var mTitle: String = ""
    private var mInputEd: EditText? = null
    private var mIssuePicAre: ViewHolderPanelView? = null
    private var mUpLoad: View? = null
    /**
     * Set by the caller, invoked only when a successful reply cannot be parsed, and reset to null
     * in onDestroy.
     */
    var onNotify: (() -> Unit)? = null
    private var mViewHolder: MyIssueSendViewHolder? = null

    override fun getLayoutId(): Int = R.layout.main_my_issue_send_fragment
    companion object {
        private const val TAG = "MyIssueSendFragment"
        private const val maxPicItem = 3
        /**
         * Stores the title under the "mTitle" key that onInitView reads back; an absent key yields
         * an empty title.
         */
        fun newInstance(mTitle: String): MyIssueSendFragment {
            return MyIssueSendFragment().apply {
                arguments = bundleOf("mTitle" to mTitle)
            }
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mUpLoad = view.findViewById(R.id.mUpLoad)
        mTitle = arguments?.getString("mTitle") ?: ""
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById(R.id.mInputEd)
        // Assigning filters replaces any filters the layout set, leaving only the one from
        // CharFilter.
        mInputEd?.filters = arrayOf<InputFilter>(CharFilter.wnrCharFilter())
        mIssuePicAre = view.findViewById<ViewHolderPanelView>(R.id.mIssuePicAre)?.also {
            mViewHolder = MyIssueSendViewHolder(_mActivity, it)
            // The holder is registered with the panel here, and its attachFragment link is set
            // just after, once mViewHolder is non-null.
            it.addViewHolder(this, mViewHolder!!)
        }
        mViewHolder?.attachFragment = this
        intArrayOf(
            R.id.mNavBack,
            R.id.history_hand_over
        ).let {
            for (id in it) {
                view.findViewById<View>(id)?.setOnClickListener(this)
            }
        }

        mInputEd?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val handOver = view.findViewById<View>(R.id.history_hand_over)
                val size = s?.length ?: 0
                // Selection follows whether the field has text; deleting the last character
                // deselects the send button. onClick does not read this state.
                handOver?.isSelected = size > 0
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.history_hand_over -> {
                mUpLoad?.visibility =View.VISIBLE
                // A missing view holder counts as zero images, so the order is posted with an
                // empty media list.
                if ((mViewHolder?.getImgSize()?:0) > 0){
                    mViewHolder?.uploadImg {
                        onUpLoadMsg(it)
                    }
                }else {
                    onUpLoadMsg(emptyList())
                }
            }
        }
    }

    /**
     * 上传信息到服务器
     */
    private fun onUpLoadMsg(ls:List<String>) {
        // An untouched field sends an empty content string.
        val msg = (mInputEd?.text?:"").toString()

        // joinToString uses its default ", " separator, so ["a","b"] becomes "a, b", and an empty
        // list becomes "".
        RestClient.builder(DataConvert<String>(String::class.java))
            .params("uid", UserInfo.getUserid())
            .params("token", UserInfo.getToken())
            .params("content",msg)
            .params("media",ls.joinToString())
                .url("/serviceWorkOrderAdd")
            .successJsonRaw(object : ISuccessJsonRaw {
                override fun onSuccess(response: String?) {
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.send_success))
                    mUpLoad?.visibility = View.GONE
                    try {
                        val json =  JsonParser().parse(response).asJsonObject
                        // Expects a body such as {"info":{"work_id":12}}, which yields "12". A
                        // missing key or a non-numeric id throws into the catch below.
                        val workId = json.get("info").asJsonObject.get("work_id").asNumber.toString()
                        val title = U16gwSDK.getContext().getString(R.string.m_on_line_issue)
                        // startWithPop removes this screen, so going back from the chat does not
                        // return to the filled-in form.
                        startWithPop(OnLineFragment.newInstance(title,workId))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // The order was accepted but its id is unknown, so the caller is notified
                        // and the form is closed.
                        onNotify?.invoke()
                        pop()
                    }
                }
            }).error(object : IError {
                // Shows the server's own message text unchanged.
                override fun onError(code: Int, msg: String) {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity,msg)
                }
            }).failure(object : IFailure {
                override fun onFailure() {
                    // Covers requests that got no usable reply, shown as a no-network toast.
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity,_mActivity.getString(R.string.str_not_network))
                }
            }).build().post()


    }

    /**
     * Drops the callback and unlinks the view holder so neither keeps a reference to this
     * destroyed fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }

}
