/*
 * Initialises the ByteDance conversion SDK once per process, with logging off and play sessions
 * on, and with the Android ID supplied on demand by DeviceIdHelper.
 */
package com.example.flutter_demo.ad

import android.app.Activity
import android.util.Log
import com.bytedance.ads.convert.BDConvert
import com.bytedance.ads.convert.config.BDConvertConfig
import com.bytedance.ads.convert.depend.CustomAndroidIDCallback
import com.example.flutter_demo.device.DeviceIdHelper

/**
 * 头条广告转化组件（BDConvert / AppConvert）初始化助手。
 */
object ByteAdHelper {

    private const val TAG = "ByteAdHelper"

    @Volatile
    private var initialized = false

    /**
     * 初始化 BDConvert。初始化抛错时静默降级，不影响启动流程。
     */
    @Suppress("CallbackName")
    fun init(activity: Activity): Boolean {
        // The flag is set only after BDConvert.init returns, so a failed attempt returns false and
        // the next call tries again.
        if (initialized) return true
        return try {
            val config = BDConvertConfig().apply {
                setEnableLog(false)
                setPlaySessionEnable(true)
                // The ID is looked up each time the SDK invokes this callback, not captured when
                // init runs.
                setCustomAndroidIDCallback(CustomAndroidIDCallback {
                    DeviceIdHelper.getAndroidId(activity.applicationContext)
                })
            }
            BDConvert.init(activity.application, config, activity)
            initialized = true
            Log.i(TAG, "头条 AppConvert 初始化成功")
            true
        } catch (t: Throwable) {
            // SDK 缺失或初始化抛错，静默降级
            Log.w(TAG, "头条 AppConvert 初始化失败", t)
            false
        }
    }
}
