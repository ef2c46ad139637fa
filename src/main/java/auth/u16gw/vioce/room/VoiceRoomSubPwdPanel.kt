/*
 * A full-size panel that takes a channel password and asks the server to verify it. A text watcher
 * shows the submit view only while the field has text, and a debounced click starts sendToPwd.
 * That method reads the current channel through chanelItem and swaps the submit view for a loading
 * view. It then posts the channel id and password. On success it marks the item as no longer
 * password-protected, stores the returned access token and hands the item back through
 * upDateChanelItem. On errors it shows a toast and restores the submit view.
 */
package auth.u16gw.vioce.room

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import auth.u16gw.com.R
import auth.u16gw.com.base.apply.ToastView
import auth.u16gw.com.base.gadgets.abs_view_holder.AbsViewHolder
import auth.u16gw.com.base.net_work.RestClient
import auth.u16gw.com.base.net_work.bean.DataConvert
import com.blankj.utilcode.util.DebouncingUtils
import com.google.gson.JsonParser

class VoiceRoomSubPwdPanel(context: Context,mParentView: ViewGroup):AbsViewHolder(context,mParentView) {
    companion object{
        const val TAG="VoiceRoomSubPwdPanel"
    }

    private var mPwd: EditText? = null
    private var mPwdSub: View? = null
    private var mPwdSubSendLoading: View? = null

    /**
     * Read once per submission; if unset or returning null, channel_id is sent as an empty string
     * and no item is changed.
     */
    var chanelItem:(()->ChanelInfoItem?)?=null
    /**
     * Called only after a successful verification whose body parses, with isPassword cleared and
     * accessToken set.
     */
    var upDateChanelItem:((ChanelInfoItem?)->Unit)?=null

    override fun initView() {
        mPwd = mContentView?.findViewById(R.id.mPwd)
        mPwdSub = mContentView?.findViewById(R.id.mPwdSub)
        mPwdSubSendLoading = mContentView?.findViewById(R.id.mPwdSubSend)
        mPwd?.addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // The early returns skip redundant writes, so typing a second character leaves an
                // already visible submit view untouched.
                if((mPwd?.text?:"").isEmpty()){
                    if(mPwdSub?.visibility==View.INVISIBLE){
                        return
                    }
                    mPwdSub?.isClickable=false
                    mPwdSub?.visibility=View.INVISIBLE
                }else{
                    if(mPwdSub?.visibility==View.VISIBLE){
                        return
                    }
                    mPwdSub?.isClickable=true
                    mPwdSub?.visibility=View.VISIBLE
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        mPwdSub?.setOnClickListener {
            // Repeated taps on the same view within the debounce window are rejected, so a double
            // tap sends one request.
            if(DebouncingUtils.isValid(it)){
                sendToPwd()
            }
        }
    }

    private fun sendToPwd() {
        val password=mPwd?.text.toString()
        val mInfoItem=chanelItem?.invoke()
        // Each response branch below hides the loading view and shows the submit view again, so
        // the user can retry.
        mPwdSubSendLoading?.visibility=View.VISIBLE
        mPwdSub?.visibility=View.INVISIBLE

        RestClient.builder(DataConvert<String>(String::class.java))
            .url("/verifyChannelPassword")
            .params("channel_id", "${mInfoItem?.id?:""}")
            .params("password", password)
            .successJsonRaw { response ->
                mInfoItem?.isPassword = false
                mPwdSubSendLoading?.visibility=View.GONE
                mPwdSub?.visibility=View.VISIBLE
                try {
                    // If the body is not a JSON object, asJsonObject throws and the data-error
                    // toast is shown. isPassword stays cleared, but upDateChanelItem is not
                    // called.
                    val json = JsonParser().parse(response)
                    mInfoItem?.apply {
                        // A missing access_token key leaves accessToken as an empty string rather
                        // than null.
                        this.accessToken = "${json.asJsonObject?.get("access_token")?.asJsonPrimitive?.asString?:""}"
                    }
                    upDateChanelItem?.invoke(mInfoItem)
                }catch (e:Exception){
                    e.printStackTrace()
                    ToastView.toastInfo(mContext,mContext.getString(R.string.voice_room_data_excaption))
                }
            }
            .error { code, msg ->//业务错误
                ToastView.toastInfo(mContext,msg)
                mPwdSubSendLoading?.visibility=View.GONE
                mPwdSub?.visibility=View.VISIBLE
            }
            .failure {//网络错误
                mPwdSubSendLoading?.visibility=View.GONE
                mPwdSub?.visibility=View.VISIBLE
                ToastView.toastInfo(mContext,mContext.getString(R.string.voice_room_network_error))
            }
            .build().post()
    }

    override fun getLayoutId(): Int {
        return R.layout.voice_room_main_voice_room_sub_pwd_panel
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Reuses the base params but stretches them to fill the parent in both directions.
        val layoutParams=super.layoutParams()
        layoutParams.width=FrameLayout.LayoutParams.MATCH_PARENT
        layoutParams.height=FrameLayout.LayoutParams.MATCH_PARENT
        return layoutParams
    }
}
