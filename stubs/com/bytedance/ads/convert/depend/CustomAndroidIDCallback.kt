// Stand-in for the ByteDance conversion SDK's Android-ID callback.
package com.bytedance.ads.convert.depend

fun interface CustomAndroidIDCallback {
    fun getAndroidId(): String
}
