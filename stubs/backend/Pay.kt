// Purchases on the backend stand-in: /payments lists the pay methods the pay sheet offers, /pay
// places an order and tells the SDK how to pay it (the method's mode: the cashier page in the
// SDK's web view or in the browser, Alipay, a WeChat mini program), /conversion places a custom
// order from the signed link the SDK opens. Orders stay unpaid: the cashier's billing service
// (`charge`) takes no money, and only a test may give it another answer. The web pages the SDK
// opens (cashier, pay_success.html, policy and service terms) are served here too.
package backend

import java.net.URLDecoder
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PayMethod(val payType: String, val payName: String, val mode: String)

class PayOrder(val id: String, val uid: String, val payType: String, val fields: Map<String, String>) {
    var paid = false
}

class Pay(private val backend: Backend) {
    val methods = CopyOnWriteArrayList(listOf(
        PayMethod("webpay", "網頁支付", "webview"), PayMethod("browserpay", "瀏覽器支付", "browser"),
        PayMethod("alipay", "支付寶", "alipay"), PayMethod("wxmini", "微信小程序", "miniprogram"),
        PayMethod("custom", "其他支付", "custom")
    ))
    val orders = CopyOnWriteArrayList<PayOrder>()

    /** The billing service behind the cashier: it never takes the money (the order stays unpaid). */
    var charge: (PayOrder) -> Boolean = { false }

    private fun place(call: Call, payType: String): PayOrder =
        PayOrder("P" + (orders.size + 1001), backend.session(call).uid, payType, call.fields).also { orders.add(it) }

    private fun cashierUrl(order: PayOrder) = "${backend.root}/cashier?order=${order.id}"

    /** /pay's data: how the SDK pays the order, by the mode of the method chosen. */
    private fun pay(call: Call): Map<String, Any?> {
        val method = methods.firstOrNull { it.payType == call.param("payType") && it.mode != "custom" }
            ?: throw ApiError(2001, "支付方式已關閉")
        val order = place(call, method.payType)
        return when (method.mode) {
            "alipay" -> mapOf("mode" to "alipay", "order" to order.id,
                "orderInfo" to "out_trade_no=${order.id}&total_amount=${order.fields["money"]}&subject=${order.fields["info"]}")
            "miniprogram" -> mapOf("mode" to "miniprogram", "order" to order.id, "appId" to "wx00000000000000",
                "userName" to "gh_000000000000", "path" to "pages/pay/pay?order=${order.id}", "miniprogramType" to 0)
            else -> mapOf("mode" to method.mode, "order" to order.id, "url" to cashierUrl(order), "referer" to backend.root)
        }
    }

    private fun order(query: String): PayOrder {
        val id = query.split('&').firstOrNull { it.startsWith("order=") }?.let { URLDecoder.decode(it.substring(6), "UTF-8") }
        return orders.firstOrNull { it.id == id } ?: throw ApiError(2002, "訂單不存在")
    }

    /** The cashier page: the order and a pay link; once paid, it goes on to pay_success.html. */
    private fun cashier(order: PayOrder, tried: Boolean = false): String =
        if (order.paid) page("支付成功", "<script>location.replace('/pay_success.html?order=${order.id}')</script>")
        else page("收銀台", "<p>${order.fields["info"]} ${order.fields["money"]}</p>" +
            (if (tried) "<p>未支付</p>" else "") + "<a href=\"/cashier/pay?order=${order.id}\">支付</a>")

    private fun page(title: String, body: String) =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>"

    fun install() {
        backend.routes["/payments"] = { call ->
            backend.session(call)
            mapOf("money" to call.param("money"), "list" to methods.map {
                mapOf("payImg" to "", "payName" to it.payName, "payType" to it.payType, "payIsHalf" to "0")
            })
        }
        backend.routes["/pay"] = ::pay
        backend.pages["/cashier"] = { cashier(order(it)) }
        backend.pages["/cashier/pay"] = { order(it).run { paid = paid || charge(this); cashier(this, true) } }
        // The SDK signs the custom link's fields with action /conversion.html.
        backend.pages["/conversion"] = { cashier(place(backend.decode("/conversion.html", it), "custom")) }
        backend.pages["/pay_success.html"] = { page("支付成功", "<p>${order(it).id}</p>") }
        backend.pages["/policy.html"] = { page("隱私政策", backend.protocol) }
        backend.pages["/service.html"] = { page("服務條款", backend.protocol) }
    }
}

private val pays = WeakHashMap<Backend, Pay>()

/** The purchases of this backend. */
val Backend.pay: Pay get() = pays.getValue(this)

internal fun Backend.installPay() {
    pays[this] = Pay(this).apply { install() }
}
