package com.example.flutter_demo.channel

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.fm.openinstall.OpenInstall

/**
 * 渠道号：内置渠道取自清单 meta-data CHANNEL，外部渠道取自 OpenInstall 安装或拉起参数。
 */
object ChannelCodeHelper {

    private const val TAG = "ChannelCodeHelper"
    private const val PREFS = "channel_code"
    private const val KEY_EXTERNAL = "external_channel"

    /** 预初始化，不采集数据 */
    fun preInitOpenInstall(context: Context) = OpenInstall.preInit(context)

    /** 用户同意隐私协议后初始化，并拉取一次安装参数 */
    fun initOpenInstall(application: Application) {
        OpenInstall.init(application)
        refreshInstallData(application) {}
    }

    fun getInnerChannel(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("CHANNEL") ?: ""

    fun getExternalChannel(context: Context): String = prefs(context).getString(KEY_EXTERNAL, null) ?: ""

    fun getChannelCode(context: Context): String = getExternalChannel(context).ifEmpty { getInnerChannel(context) }

    fun refreshInstallData(context: Context, callback: (Boolean) -> Unit) {
        OpenInstall.getInstall { data, error ->
            if (error != null) Log.w(TAG, "安装参数获取失败: $error") else keepChannel(context, data?.channel)
            callback(error == null)
        }
    }

    fun consumePendingWakeUp(activity: Activity, onChanged: () -> Unit) {
        OpenInstall.getWakeUp(activity.intent) { data, error ->
            if (error != null) Log.w(TAG, "拉起参数获取失败: $error")
            else if (keepChannel(activity, data?.channel)) onChanged()
        }
    }

    /** 保存非空且与已存不同的外部渠道，返回是否变化 */
    private fun keepChannel(context: Context, channel: String?): Boolean {
        if (channel.isNullOrEmpty() || channel == getExternalChannel(context)) return false
        prefs(context).edit().putString(KEY_EXTERNAL, channel).apply()
        Log.i(TAG, "外部渠道: $channel")
        return true
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
