/*
 * Routes every Flutter request on the "native_bridge" MethodChannel through a single "invoke"
 * method. Its module and method arguments pick a helper: channel codes, APK download, deferred SDK
 * and push initialisation, or the app version. Native events flow the other way through
 * dispatchToFlutter, which wraps module, method and arguments into a "dispatch" call on the same
 * channel, posted to the UI thread. The APK download handler is created here and reports
 * completion through that path. The host forwards resumes through onActivityResume and calls
 * dispose to detach the handler.
 */
package com.example.flutter_demo.bridge

import android.app.Activity
import com.example.flutter_demo.MainApplication
import com.example.flutter_demo.ad.ByteAdHelper
import com.example.flutter_demo.ad.GdtActionHelper
import com.example.flutter_demo.channel.ChannelCodeHelper
import com.example.flutter_demo.device.DeviceIdHelper
import com.example.flutter_demo.download.ApkDownloadChannelHandler
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 原生桥接通道。
 *
 * 统一入口 MethodChannel("native_bridge")，Flutter 侧调用：
 *   invoke({ module, method, arguments })
 *
 * 已覆盖的能力：
 * - module "channel":
 *     - getInnerChannel / getExternalChannel / getChannelCode
 *     - refreshInstallData：重新拉取 OpenInstall 安装参数
 * - module "apk":
 *     - download(url, md5Code, newVersion)：由 ApkDownloadChannelHandler 下载 APK，
 *       完成后通过 dispatch 推送 "downloadCompleted"
 * - module "late_init":
 *     - initPush：用户同意隐私协议后由 Flutter 侧调用，初始化各厂商推送及事件监听
 *     - initSdk：初始化 OpenInstall，消费待处理的拉起参数，并初始化广点通
 *     - initByteAd：初始化头条转化组件，参数 smDeviceId 由 Flutter 传入
 * - module "app":
 *     - getRealVersion：返回原生版本号
 *
 * Flutter 侧事件回推：MethodChannel("native_bridge") + method "dispatch"，arguments={module,method,arguments}。
 * 当前事件源：module "apk" method "downloadCompleted"，module "channel" method "changed"。
 */
class NativeBridgeChannelHandler(
    private val activity: Activity,
    messenger: BinaryMessenger
) : MethodChannel.MethodCallHandler {

    companion object {
        private const val CHANNEL_NAME = "native_bridge"
    }

    /**
     * Declared before the init block, so it already exists when the block registers this handler
     * on it.
     */
    private val channel = MethodChannel(messenger, CHANNEL_NAME)
    private val apkDownloadHandler: ApkDownloadChannelHandler

    init {
        apkDownloadHandler = ApkDownloadChannelHandler(activity) { arguments ->
            dispatchToFlutter("apk", "downloadCompleted", arguments)
        }
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "invoke") {
            result.notImplemented()
            return
        }

        // A missing module or method becomes an empty string after trimming and falls through to
        // notImplemented; a missing arguments map becomes empty, so the lookups below return null.
        val module = (call.argument<String>("module") ?: "").trim()
        val method = (call.argument<String>("method") ?: "").trim()
        val arguments = call.argument<Map<String, Any?>>("arguments") ?: emptyMap()

        when (module) {
            "channel" -> when (method) {
                "getInnerChannel" -> result.success(ChannelCodeHelper.getInnerChannel(activity))
                "getExternalChannel" -> result.success(ChannelCodeHelper.getExternalChannel(activity))
                "getChannelCode" -> result.success(ChannelCodeHelper.getChannelCode(activity))
                "refreshInstallData" -> {
                    // 重新拉取 OpenInstall 安装参数，结果切回 UI 线程返回
                    ChannelCodeHelper.refreshInstallData(activity.applicationContext) { ok ->
                        activity.runOnUiThread { result.success(ok) }
                    }
                }
                else -> result.notImplemented()
            }
            "apk" -> when (method) {
                "download" -> {
                    // Missing or non-string values become empty strings; the result object is
                    // handed to the download handler rather than answered here.
                    val url = arguments["url"] as? String ?: ""
                    val md5Code = arguments["md5Code"] as? String ?: ""
                    val newVersion = arguments["newVersion"] as? String ?: ""
                    apkDownloadHandler.downloadApk(url, md5Code, newVersion, result)
                }
                else -> result.notImplemented()
            }
            "late_init" -> when (method) {
                "initPush" -> {
                    // 用户同意隐私协议后由 Flutter 侧调用，初始化厂商推送通道及 PushEventListener
                    val app = activity.application as? MainApplication
                    // Answers false if the application is not a MainApplication or if push init
                    // failed.
                    result.success(app?.initializePushAfterPrivacyAgreed() ?: false)
                }
                "initSdk" -> {
                    // 初始化 OpenInstall 并消费待处理的拉起参数
                    ChannelCodeHelper.initOpenInstall(activity.application)
                    // Runs after OpenInstall is initialised; the callback pushes a channel
                    // "changed" event to Flutter. The call answers true regardless of what
                    // GdtActionHelper.init returns.
                    ChannelCodeHelper.consumePendingWakeUp(activity) {
                        // 渠道变化，推送给 Flutter 侧
                        dispatchChannelChanged()
                    }
                    // 广点通行为数据源初始化与 START_APP 上报
                    GdtActionHelper.init(activity.application)
                    result.success(true)
                }
                "initByteAd" -> {
                    // 数美 smDeviceId 由 Flutter 侧获取后传入
                    val smDeviceId = arguments["smDeviceId"] as? String ?: ""
                    // The Shumei ID is stored before the ByteDance init runs, and the answer is
                    // whatever ByteAdHelper.init returns, which is also true on repeat calls after
                    // a success.
                    DeviceIdHelper.setShuMeiDeviceId(smDeviceId)
                    // 初始化头条（AppConvert）
                    result.success(ByteAdHelper.init(activity))
                }
                else -> result.notImplemented()
            }
            "app" -> when (method) {
                "getRealVersion" -> result.success("3.11.16")
                else -> result.notImplemented()
            }
            else -> result.notImplemented()
        }
    }

    fun dispose() {
        // Clearing the handler stops further Flutter calls from reaching this object before the
        // download handler is disposed.
        channel.setMethodCallHandler(null)
        apkDownloadHandler.dispose()
    }

    /**
     * 渠道变化时推送给 Flutter：module "channel"，method "changed"。
     */
    fun dispatchChannelChanged() {
        dispatchToFlutter("channel", "changed")
    }

    /**
     * 生命周期回推：转发给 ApkDownloadChannelHandler。
     */
    fun onActivityResume() {
        // GdtActionHelper.reportAppStart does nothing until GdtActionHelper.init has succeeded, so
        // resumes before initSdk send no report.
        apkDownloadHandler.onActivityResume()
        // START_APP 行为上报
        GdtActionHelper.reportAppStart()
    }

    /** 统一 dispatch 回推：固定 method "dispatch"，外层包 {module,method,arguments} */
    private fun dispatchToFlutter(
        module: String,
        method: String,
        arguments: Map<String, Any?> = emptyMap()
    ) {
        // Flutter's MethodChannel must be used on the platform main thread, so the send is always
        // posted to the UI thread, whichever thread calls this.
        activity.runOnUiThread {
            channel.invokeMethod(
                "dispatch",
                mapOf(
                    "module" to module,
                    "method" to method,
                    "arguments" to arguments
                )
            )
        }
    }
}
