package com.example.flutter_demo.device

import android.content.Context
import android.provider.Settings

/**
 * 设备标识：优先用 Flutter 侧传入的数美 ID，否则取系统 ANDROID_ID。
 */
object DeviceIdHelper {

    @Volatile
    private var shuMeiDeviceId = ""

    fun setShuMeiDeviceId(id: String) {
        shuMeiDeviceId = id
    }

    fun getAndroidId(context: Context): String = shuMeiDeviceId.ifBlank {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
