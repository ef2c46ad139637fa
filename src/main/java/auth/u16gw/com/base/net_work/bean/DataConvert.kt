/*
 * Carries the target Type for decoding the data field, String by default, and whether empty data
 * is accepted.
 */
package auth.u16gw.com.base.net_work.bean

import java.lang.reflect.Type

class DataConvert<T>(
    private val mType: Type = String::class.java,
    val ignoreRes: Boolean = false
) : DataConvertDeal<T> {
    constructor(clazz: Class<T>, ignoreRes: Boolean = false) : this(clazz as Type, ignoreRes)

    override fun getClazz(): Type = mType
}
