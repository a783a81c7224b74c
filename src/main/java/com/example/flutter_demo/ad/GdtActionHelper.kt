/*
 * Initialises the Tencent GDT action SDK from a "setId--secretKey" pair and reports START_APP,
 * once at init and again on each reportAppStart call after a successful init.
 */
package com.example.flutter_demo.ad

import android.app.Application
import android.util.Log
import com.qq.gdt.action.GDTAction

/**
 * 广点通行为数据源初始化与 START_APP 上报助手。
 *
 * setId / secretKey 以 "setId--secretKey" 形式配置，任一为空时跳过初始化。
 */
object GdtActionHelper {

    private const val TAG = "GdtActionHelper"

    @Volatile
    private var initialized = false

    fun init(application: Application): Boolean {
        if (initialized) return true
        // 当前配置为空串，拆分后 setId 与 secret 均为空
        val (setId, secret) = "".split("--", limit = 2).let { parts ->
            parts.firstOrNull().orEmpty() to parts.getOrNull(1).orEmpty()
        }

        if (setId.isEmpty() || secret.isEmpty()) {
            Log.i(TAG, "当前渠道未配置广点通行为数据源，跳过初始化")
            return false
        }
        return try {
            GDTAction.init(application, setId, secret)
            GDTAction.start()
            initialized = true
            Log.i(TAG, "广点通 SDK 初始化成功 setId=$setId")
            reportAppStart()
            true
        } catch (t: Throwable) {
            // SDK 缺失或初始化抛错，静默降级
            Log.w(TAG, "广点通 SDK 初始化失败", t)
            false
        }
    }

    /** START_APP 行为上报 */
    fun reportAppStart(): Boolean {
        // Returns false without calling the SDK until init has succeeded, so resume callbacks that
        // arrive earlier do nothing.
        if (!initialized) return false
        return try {
            GDTAction.logAction("START_APP")
            true
        } catch (t: Throwable) {
            Log.w(TAG, "广点通 START_APP 上报失败", t)
            false
        }
    }
}
