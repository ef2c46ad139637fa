/*
 * Notice floating view: setContent renders an HTML string into the notice text, and onCloseView
 * ties the notice button to a callback.
 */
package auth.u16gw.com.body.floatview

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import auth.u16gw.com.R
import auth.u16gw.com.body.entry.U16gwSDK

class SevenGioChiNoticeFloating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)  : SevenGioChiFloatView(context, attrs, defStyle) {
    private var hintTv: TextView? = null
    init {
        inflate(U16gwSDK.getContext(), R.layout.main_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    fun setContent(mContent: String){
        if(hintTv != null)
            // Markup is interpreted, so "<b>Hi</b>" shows a bold Hi.
            hintTv!!.text = Html.fromHtml(mContent)
    }

    fun onCloseView(callbacks: (() -> Unit)?){
        // Each call replaces the earlier listener; with a null callback, the button still takes
        // clicks but does nothing.
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            if(callbacks != null)
                callbacks()
        }
    }
}
