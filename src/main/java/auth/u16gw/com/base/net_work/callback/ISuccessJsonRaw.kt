package auth.u16gw.com.base.net_work.callback

/**
 * 成功原始返回数据
 */
fun interface ISuccessJsonRaw : ISuccess<String>
