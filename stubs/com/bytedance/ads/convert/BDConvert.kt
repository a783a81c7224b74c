// Stand-in for the ByteDance conversion SDK: init keeps the config and reads the Android ID once through its callback.
package com.bytedance.ads.convert

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.ads.convert.config.BDConvertConfig

object BDConvert {
    var config: BDConvertConfig? = null
        private set
    var androidId: String? = null
        private set

    fun init(context: Context, config: BDConvertConfig, activity: Activity) {
        this.config = config
        androidId = config.androidIdCallback?.getAndroidId()
        Log.i("BDConvert", "init, android id: $androidId")
    }
}
