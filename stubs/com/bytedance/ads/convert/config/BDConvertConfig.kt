// Stand-in for the ByteDance conversion SDK's config.
package com.bytedance.ads.convert.config

import com.bytedance.ads.convert.depend.CustomAndroidIDCallback

class BDConvertConfig {
    var androidIdCallback: CustomAndroidIDCallback? = null
        private set

    fun setEnableLog(enable: Boolean) {}

    fun setPlaySessionEnable(enable: Boolean) {}

    fun setCustomAndroidIDCallback(callback: CustomAndroidIDCallback) {
        androidIdCallback = callback
    }
}
