/*
 * Turns one-to-one Tencent IM messages into text, image or video ImModel objects, and wraps the
 * SDK's asynchronous history paging, message lookup and media downloads in plain Kotlin callbacks.
 * History requests may first resolve an anchor message id through findImMsg, then fetch a page of
 * older cloud messages and pass each one through create, which drops those it cannot or should not
 * model. The download methods also look the message up by id first, then write into a cache
 * subdirectory whose file names join the logged-in user's chatId with the element's UUID. Results
 * reach the caller only through the supplied callbacks.
 */
package auth.u16gw.im.ui.chat.panel

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Log
import auth.u16gw.com.base.bean.UserInfo
import com.blankj.utilcode.util.Utils
import com.tencent.imsdk.v2.V2TIMDownloadCallback
import com.tencent.imsdk.v2.V2TIMElem
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageListGetOption
import com.tencent.imsdk.v2.V2TIMValueCallback
import java.io.File

object ImModelCreator {
    const val TAG = "ImModelCreator"
    /**
     * Subdirectory of the app cache directory that tempDirs creates and every download writes
     * into.
     */
    const val DIRS = "im"

    fun createTempVideoItem(msgId: String): ImVideoModel {
        return ImVideoModel.createTempItem(msgId)
    }


    /**
     * Returns null for group messages, for messages that fail isOwnMessage and for element types
     * other than text, image and video; a null msg therefore also ends as null, because its
     * elemType matches no branch.
     */
    fun create(targetChatId: String, msg: V2TIMMessage?): ImModel? {
        // Any non-null groupID, even an empty one, rejects the message, so only one-to-one
        // messages become models.
        if (null != msg?.groupID) {
            return null
        }
        val usersId = msg?.userID ?: ""
        val sender = msg?.sender ?: ""
        if (!isOwnMessage(targetChatId, usersId, sender)) {
            return null
        }

        // Missing fields default to empty strings, 0 or false, so the model constructors never
        // receive null.
        val timestamp = msg?.timestamp ?: 0L
        val msgID = msg?.msgID ?: ""
        val nickName = msg?.nickName ?: ""
        val faceUrl = msg?.faceUrl ?: ""
        val isRead = msg?.isPeerRead ?: false
        val isSelf = msg?.isSelf ?: false

        when (msg?.elemType) {
            (V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) -> {
                return ImTextModel(
                    isSelf,
                    msgID,
                    usersId,
                    nickName,
                    faceUrl,
                    timestamp,
                    isRead,
                    msg.textElem.text
                )
            }

            (V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) -> {
                // Because takeWhile stops at the first non-zero type, an image list typed [1, 0]
                // yields nothing here and the message is skipped.
                val imgElem = msg.imageElem
                // Leading images of type 0 (original); no such image means no model
                val bigImage = imgElem.imageList.takeWhile { it.type == 0 }.takeIf {
                    it.isNotEmpty()
                }?.first() ?: return null
                val mImageUrl = bigImage.url

                val mImageHeight = bigImage.height
                val mImageWidth = bigImage.width

                Log.d(TAG, "mImageUrl $mImageUrl")
                Log.d(TAG, "mImageHeight $mImageHeight")
                Log.d(TAG, "mImageWidth $mImageWidth")

                // Only the URL and size are stored; downloadImage later finds the file again by
                // msgID.
                return ImImageModel(
                    isSelf,
                    msgID,
                    usersId,
                    nickName,
                    faceUrl,
                    timestamp,
                    isRead
                ).onImageUrl(mImageUrl).onImageHeight(mImageHeight).onImageWidth(mImageWidth)
            }

            (V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO) -> {
                // Only snapshot size and duration are copied; the video and snapshot files are
                // fetched later through downloadVideo and downloadSnapshot using msgID.
                val videoElem = msg.videoElem
                // 初始化视频缩略图属性
                val mSnapshotWidth = videoElem.snapshotWidth
                val mSnapshotHeight = videoElem.snapshotHeight
                // 初始化视频时长
                val mDuration = videoElem.duration

                return ImVideoModel(
                    isSelf,
                    msgID,
                    usersId,
                    nickName,
                    faceUrl,
                    timestamp,
                    isRead
                ).onSnapshotHeight(mSnapshotHeight).onSnapshotWidth(mSnapshotWidth)
                    .onDuration(mDuration)
            }

            else -> return null
        }
    }

    /**
     * An empty mLastMsgId starts from the newest message; otherwise the id is first resolved to a
     * message, and if that fails the callback gets (false, null) and no history query is sent.
     */
    fun getHistoryMessageList(
        targetId: String,
        mLastMsgId: String = "",
        call: (Boolean, List<ImModel>?) -> Unit
    ) {
        if (mLastMsgId.length > 0) {
            findImMsg(mLastMsgId) {
                if (null == it) {
                    call(false, null)
                    Log.d(TAG, "findImMsg: msg == null  ")
                    return@findImMsg
                }
                onHistoryMessageList(targetId, it, call)
            }
            // Returning here keeps the unanchored query below from also running when an anchor id
            // was given.
            return
        }
        onHistoryMessageList(targetId, null, call)
    }


    /**
     * Asks the cloud for up to 10 messages older than mLastMsg, or the newest 10 when it is null;
     * the list passed to call can be shorter or empty, since create filters out entries.
     */
    private fun onHistoryMessageList(
        targetId: String,
        mLastMsg: V2TIMMessage?,
        call: (Boolean, List<ImModel>?) -> Unit
    ) {
        V2TIMManager.getMessageManager()
            .getHistoryMessageList(V2TIMMessageListGetOption().apply {
                this.getType = V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG
                this.userID = targetId
                this.count = 10
                this.lastMsg = mLastMsg
            }, object : V2TIMValueCallback<MutableList<V2TIMMessage>> {
                override fun onSuccess(messages: MutableList<V2TIMMessage>?) {
                    val lists = mutableListOf<ImModel>()
                    messages?.forEach {
                        val item = create(targetId, it)
                        if (null != item) {
                            lists.add(item)
                        }
                    }
                    call(true, lists)
                }

                override fun onError(code: Int, desc: String?) {
                    Log.d(TAG, "onError: code $code desc $desc")
                    call(false, null)
                }
            })

    }

    /**
     * Unlike the video downloads, this always calls the SDK download and does not check for an
     * existing file first.
     */
    fun downloadImage(model: ImImageModel, call: (Boolean, String) -> Unit) {

        findImMsg(model.msgID) {
            val bigImage = it?.imageElem?.imageList?.takeWhile { it.type == 0 }.takeIf {
                it?.isNotEmpty() ?: false
            }?.first()

            if (null == bigImage) {
                call(false, "")
                return@findImMsg
            }

            // For example, chatId "abc" and uuid "u1" give cache/im/abcu1; with no logged-in user
            // the name is just the uuid.
            val file = File(tempDirs(), (UserInfo.getLogInUser()?.chatId ?: "") + bigImage.uuid)

            bigImage.downloadImage(file.absolutePath, object : V2TIMDownloadCallback {
                // Progress is ignored, so callers see only the final success or failure.
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {

                }

                override fun onSuccess() {
                    call(true, file.absolutePath)
                }

                override fun onError(code: Int, desc: String?) {
                    Log.d(TAG, "onError: code $code desc $desc")
                    call(false, "")
                }
            })
        }
    }

    fun downloadVideo(msgID: String, call: (Boolean, String) -> Unit) {
        findImMsg(msgID) {
            val videoElem = it?.videoElem
            if (null == videoElem) {
                call(false, "")
                return@findImMsg
            }
            // Same naming scheme as the image, keyed by videoUUID.
            val file = File(tempDirs(), (UserInfo.getLogInUser()?.chatId ?: "") + videoElem.videoUUID)
            // A file already at this path is returned as is and the SDK download is skipped.
            if (file.exists()) {
                call(true, file.absolutePath)
                return@findImMsg
            }

            videoElem.downloadVideo(file.absolutePath, object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {
                }

                override fun onSuccess() {
                    call(true, file.absolutePath)
                }

                override fun onError(code: Int, desc: String?) {
                    Log.d(TAG, "onError: code $code desc $desc")
                    call(false, "")
                }
            })
        }
    }

    /**
     * Fetches the video's thumbnail image rather than the video, naming the file by snapshotUUID,
     * and reuses an existing file just as downloadVideo does.
     */
    fun downloadSnapshot(model: ImVideoModel, call: (Boolean, String) -> Unit) {

        findImMsg(model.msgID) {
            val videoElem  = it?.videoElem
            if (null == videoElem) {
                call(false, "")
                return@findImMsg
            }

            val file = File(tempDirs(), (UserInfo.getLogInUser()?.chatId ?: "") + videoElem.snapshotUUID)
            if (file.exists()) {
                call(true, file.absolutePath)
                return@findImMsg
            }

            videoElem.downloadSnapshot(file.absolutePath, object : V2TIMDownloadCallback {
                override fun onProgress(progress: V2TIMElem.V2ProgressInfo?) {

                }

                override fun onSuccess() {
                    call(true, file.absolutePath)
                }

                override fun onError(code: Int, desc: String?) {
                    Log.d(TAG, "onError: code $code desc $desc")
                    call(false, "")
                }
            })
        }
    }

    /**
     * Only the first found message is passed on; an empty result and an SDK error both reach the
     * caller as null and differ only in the log.
     */
    private fun findImMsg(msgID: String, call: (V2TIMMessage?) -> Unit) {
        V2TIMManager.getMessageManager().findMessages(listOf(msgID), object :
            V2TIMValueCallback<MutableList<V2TIMMessage>> {
            override fun onSuccess(messages: MutableList<V2TIMMessage>?) {
                if (null == messages || messages.isEmpty()) {
                    call(null)
                    return
                }
                call(messages[0])
            }

            override fun onError(code: Int, desc: String?) {
                Log.d(TAG, "onError: code $code desc $desc")
                call(null)
            }
        })
    }

    /**
     * Creates the im directory on demand, so every download path has an existing parent.
     */
    private fun tempDirs(): File {
        return File(Utils.getApp().cacheDir, DIRS).also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
    }

    /**
     * Duration is in milliseconds; e.g. "/x/clip.mp4" with 10000 grabs the frame near 3000 ms and
     * writes "/x/clip_thumb.jpg" at JPEG quality 80. Returns "" for a non-positive duration, an
     * empty path or when no frame is obtained.
     */
    fun createThumbFile(videoPath: String, duration: Long): String {
        if (duration <= 0) return ""
        if (videoPath.isEmpty()) return ""
        val endIndex = videoPath.lastIndexOf(".")
        // The thumbnail sits beside the video, with the extension replaced by "_thumb.jpg".
        val path = videoPath.substring(0, endIndex) + "_thumb.jpg"
        val file = File(path)
        val bitmap = getVideoFrameAtTime(videoPath, (duration * 0.3).toLong())
        return bitmap?.run {
            file.outputStream().use { outStream ->
                compress(Bitmap.CompressFormat.JPEG, 80, outStream)
            }
            file.absolutePath
        } ?: ""
    }

    /**
     * Any exception from opening the source or reading the frame is logged and turned into null.
     */
    private fun getVideoFrameAtTime(videoPath: String, timeMs: Long = 1000L): Bitmap? {
        return try {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(videoPath)
            // Convert milliseconds to microseconds for getFrameAtTime
            val frameBitmap = retriever.getFrameAtTime(timeMs * 1000)
            retriever.release()
            frameBitmap
        } catch (e: Exception) {
            Log.e(TAG, "获取视频帧失败", e)
            null
        }
    }

    /**
     * True when any one of the four ids matches. E.g. logged-in chatId "a", target "b", userID "c"
     * and sender "b" pass through sender == targetChatId. With no logged-in user chatId is "", so
     * a message whose userID or sender is empty also passes.
     */
    fun isOwnMessage(
        targetChatId: String,
        usersId: String,
        sender: String,
    ): Boolean {
        val chatId = UserInfo.getLogInUser()?.chatId ?: ""
        return chatId == usersId || chatId == sender || usersId == targetChatId || sender == targetChatId
    }
}
