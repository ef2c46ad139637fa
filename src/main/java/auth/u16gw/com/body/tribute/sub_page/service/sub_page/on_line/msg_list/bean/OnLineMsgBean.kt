package auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.bean

import auth.u16gw.com.base.multi.JssNewMultiItemEntity

import com.google.gson.annotations.SerializedName

/**
 * A message of a ticket's thread. itemType says who sent it and what it holds (the constants
 * below); content is the text, media the url of an image or video.
 */
open class OnLineMsgBean(
    @SerializedName("itemType")
    override val itemType: Int = USER_MSG,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("media")
    val media: String? = null,
    @SerializedName("time")
    val time: String? = null) : JssNewMultiItemEntity {

    companion object {
        const val USER_MSG = 1
        const val USER_IMG = 2
        const val USER_VIDEO = 3
        const val SERVICE_MSG = 11
        const val SERVICE_IMG = 12
        const val SERVICE_VIDEO = 13

        /**
         * One model of each type, for reading a stored thread back (LitePalHelper).
         */
        @JvmStatic
        fun modelList(): List<OnLineMsgBean> =
            listOf(USER_MSG, USER_IMG, USER_VIDEO, SERVICE_MSG, SERVICE_IMG, SERVICE_VIDEO).map { OnLineMsgBean(it) }
    }
}
