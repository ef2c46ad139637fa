/*
 * Exposes the Type that RequestCallbacks decodes the data field into.
 */
package auth.u16gw.com.base.net_work.bean

import java.lang.reflect.Type

interface DataConvertDeal<T> {
    fun getClazz(): Type
}
