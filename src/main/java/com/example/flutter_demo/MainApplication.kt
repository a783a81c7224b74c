/*
 * Sets up the app process in two phases: onCreate turns off Jiguang data collection and
 * pre-initialises attribution through ChannelCodeHelper, while vendor push stays off until
 * initializePushAfterPrivacyAgreed is called. That method is reached through the native bridge's
 * late_init/initPush call. It succeeds at most once, because the isPushInitialized flag is checked
 * and set under the instance lock. It registers a PushEventListener whose callbacks mostly log,
 * and whose click callback hands the payload to PushClickHandler.
 */
package com.example.flutter_demo

import android.app.Application
import android.content.Context
import android.util.Log
import cn.jiguang.api.utils.JCollectionAuth
import com.example.flutter_demo.channel.ChannelCodeHelper
import com.example.flutter_demo.push.PushClickHandler
import io.rong.push.PushEventListener
import io.rong.push.PushType
import io.rong.push.RongPushClient
import io.rong.push.RongPushPlugin
import io.rong.push.notification.PushNotificationMessage

/**
 * 应用入口：
 *  - 极光采集开关（隐私合规，默认关闭等用户同意）
 *  - 归因预初始化
 *  - 厂商推送的 RongPushPlugin.init 默认延后：等用户同意隐私协议后再初始化
 */
class MainApplication : Application() {

    /**
     * Set only after both RongPushPlugin.init and the listener registration succeed, and read and
     * written only inside the synchronized method; a failed attempt leaves it false, so a later
     * call retries.
     */
    private var isPushInitialized = false

    companion object {
        private const val TAG = "MainApplication"
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate 开始")

        // 1. 禁用极光数据收集（等待用户同意后再启用）
        disableJiguangCollection()

        // 2. 归因预初始化
        ChannelCodeHelper.preInitOpenInstall(this)

        Log.i(TAG, "onCreate 完成")
    }

    /**
     * 禁用极光数据收集（等待用户同意）
     */
    private fun disableJiguangCollection() {
        try {
            // Runs first in onCreate, before the attribution pre-init, so collection is off from
            // process start; a thrown exception is only logged and startup continues.
            JCollectionAuth.setAuth(this, false)
            Log.i(TAG, "极光隐私授权默认关闭，等待用户同意")
        } catch (e: Exception) {
            Log.e(TAG, "关闭极光隐私授权失败", e)
        }
    }

    /**
     * 用户同意隐私协议后，由 Flutter 侧通过 MethodChannel 调用本方法，
     * 初始化各厂商推送及事件监听。
     */
    @Synchronized
    fun initializePushAfterPrivacyAgreed(): Boolean {
        // A call after a successful one returns true without calling init or registering the
        // listener again, so the caller gets the same answer as the first success.
        if (isPushInitialized) {
            Log.i(TAG, "厂商推送已初始化，跳过重复 init")
            return true
        }

        return try {
            RongPushPlugin.init(this)
            Log.i(TAG, "✅ RongPushPlugin.init() 调用成功")

            // 设置推送事件监听
            RongPushClient.setPushEventListener(object : PushEventListener {
                // Logs at most the first 50 characters of the content; the false return goes back
                // to the push library unchanged.
                override fun preNotificationMessageArrived(
                    context: Context,
                    pushType: PushType,
                    message: PushNotificationMessage
                ): Boolean {
                    Log.i(TAG, "📩 推送到达(pre): type=${pushType}, title=${message.pushTitle}, content=${message.pushContent?.take(50)}")
                    return false
                }

                override fun afterNotificationMessageArrived(
                    context: Context,
                    pushType: PushType,
                    message: PushNotificationMessage
                ) {
                    Log.i(TAG, "📩 推送到达(after): type=${pushType}")
                }

                override fun onNotificationMessageClicked(
                    context: Context,
                    pushType: PushType,
                    message: PushNotificationMessage
                ): Boolean {
                    Log.i(TAG, "👆 推送点击: type=${pushType}, data=${message.pushData}")
                    try {
                        // A null payload is passed on as an empty string, and any exception is
                        // caught here, so the callback still returns true.
                        PushClickHandler.handlePushClick(context, message.pushData ?: "")
                    } catch (e: Exception) {
                        Log.e(TAG, "处理厂商通道推送点击异常", e)
                    }
                    return true
                }

                override fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long) {
                    Log.i(TAG, "🔔 厂商推送状态: type=${pushType}, action=$action, code=$resultCode")
                }

                override fun onTokenReceived(pushType: PushType?, token: String?) {
                    Log.i(TAG, "🔑 推送Token获取: type=${pushType}, token=${token?.take(30)}...")
                }

                override fun onTokenReportResult(reportType: PushType?, code: Int, finalType: PushType?, finalToken: String?) {
                    Log.i(TAG, "📤 Token上报结果: reportType=${reportType}, code=${code}, finalType=${finalType}, token=${finalToken?.take(30)}...")
                }
            })
            Log.i(TAG, "✅ PushEventListener 设置完成")
            isPushInitialized = true
            true
        } catch (e: Exception) {
            Log.e(TAG, "initPush 异常", e)
            false
        }
    }
}
