/*
 * Persists online message lists through LitePal by storing each list as one JSON string row keyed
 * by indexId. Writes are asynchronous. Reads are also asynchronous and rebuild each element into
 * the OnLineMsgBean model class chosen by its itemType. Callers share one instance obtained from
 * withLitePalHelper. findOnLineMsg returns nothing directly and delivers its list only through the
 * callback.
 */
package auth.u16gw.com.body.db

import android.util.Log
import auth.u16gw.com.body.tribute.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.blankj.utilcode.util.GsonUtils
import com.example.litepal.crud.LitePalSupport
import com.example.litepal.withKotlin.LitePal
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class LitePalHelper {

    fun saveOnLineMsg(mId: String, messages: Collection<OnLineMsgBean>) {
        val wrapper = OnLineMsgBeanWrapper()
            .setIndexId(mId)
            .setData(GsonUtils.toJson(messages))
        // This updates the row whose indexId equals mId, or inserts one if none matches, so saving
        // the same mId again replaces its stored JSON.
        wrapper.saveOrUpdateAsync("indexId = ?", mId).listen { x ->
            Log.d(TAG, "saveOnLineMsg: it $x")
        }
    }

    fun findOnLineMsg(mId: String, res: (List<OnLineMsgBean>) -> Unit) {
        val items = mutableListOf<OnLineMsgBean>()

        Log.d(TAG, "findOnLineMsg: mId $mId")
        LitePal.where("indexId = ?", mId)
            .findAsync<OnLineMsgBeanWrapper>().listen { list ->
                Log.d(TAG, "findOnLineMsg: it $list")
                // When no row matches, items stays empty and res still receives it.
                if (list.isNotEmpty()) {
                    // Only the first matching row is read; any others are ignored.
                    val listItem = list.first()
                    val data = listItem.data
                    Log.d(TAG, "findOnLineMsg: $data")
                    try {
                        val parse = JsonParser().parse(data)
                        if (parse is JsonArray) {
                            parse.forEach { element ->
                                if (element is JsonObject) {
                                    // A missing or non-numeric itemType throws here, and the catch
                                    // below then ends the loop, dropping the elements after it.
                                    val itemType = element["itemType"].asInt
                                    // the last model with a matching item type decides the target class
                                    var typeOfItem: OnLineMsgBean? = null

                                    OnLineMsgBean.modelList().forEach {
                                        if (itemType == it.itemType) {
                                            typeOfItem = it
                                        }
                                    }
                                    // Elements whose itemType matches no model are skipped without
                                    // any log.
                                    if (typeOfItem != null) {
                                        // The element is serialized again and parsed as the
                                        // model's runtime class, so fields declared on that
                                        // subclass are filled.
                                        items.add(
                                            GsonUtils.fromJson(
                                                GsonUtils.toJson(element),
                                                typeOfItem!!.javaClass
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Items parsed before the failure stay in items and are still passed to res.
                        e.printStackTrace()
                    }

                }
                res(items)
            }
    }

    //通用保存 异步保存
    private fun baseSave(support: LitePalSupport) {
        support.saveOrUpdate()
        support.saveAsync().listen { x ->
            Log.d(TAG, "baseSave: $x")
        }
    }

    companion object {
        private const val TAG = "LitePalHelper"
        @Volatile
        private var mInstance: LitePalHelper? = null

        @Synchronized
        fun withLitePalHelper(): LitePalHelper {
            // Synchronized stops two threads from each creating their own instance on the first
            // call.
            return mInstance ?: LitePalHelper().also { mInstance = it }
        }
    }
}
