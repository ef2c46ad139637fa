package auth.u16gw.com.base.net_work.callback

/**
 * 下载成功
 */
interface IDownLoadSuccess : ISuccess<String>
