/*
 * Lets a view holder ask its hosting activity to record the back-navigation result.
 */
package com.example.qiwan_pay.webs

interface IPayWebViewActivity {
    fun pageBack()
}
