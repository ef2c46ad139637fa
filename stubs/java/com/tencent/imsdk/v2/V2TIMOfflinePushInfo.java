// Stands in for Tencent IM's com.tencent.imsdk.v2 API, which is not served in a usable version
// (only an old, native-only build): an in-process replacement. Only the members the SDK calls.
package com.tencent.imsdk.v2;

// Offline push settings of a send; messages here reach only this process, so none is pushed.
public class V2TIMOfflinePushInfo {
}
