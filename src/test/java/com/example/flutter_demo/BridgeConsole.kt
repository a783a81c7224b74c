package com.example.flutter_demo

import android.content.Intent
import android.net.Uri
import android.os.HandlerThread
import android.os.Looper
import android.provider.Settings
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The start: runs the app and plays the Dart side, one call a line from -Dcalls (see README). */
@RunWith(RobolectricTestRunner::class)
class BridgeConsole {

    @Test
    fun run() {
        val calls = System.getProperty("calls") ?: return
        val dart = DartSide(System.getProperty("link"))
        File(calls).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
            println("-> $line")
            if (line.startsWith("push ")) {
                val data = line.removePrefix("push ")
                RongPushClient.deliverAndClick(dart.activity.application, PushNotificationMessage("push", data, data))
            } else {
                val parts = line.split(" ", limit = 3)
                val args = JSONObject(parts.getOrElse(2) { "{}" })
                println("<- ${dart.invoke(parts[0], parts[1], args.keys().asSequence().associateWith { args.get(it) })}")
            }
            dart.events.forEach { println("<- event $it") }
            dart.events.clear()
            while (true) {
                val started = shadowOf(dart.activity.application).nextStartedActivity ?: break
                println("<- started ${started.toUri(0)}")
                if (started.action == Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) {
                    println("   (the user allows installs and returns)")
                    shadowOf(dart.activity.packageManager).setCanRequestPackageInstalls(true)
                    dart.controller.pause().resume()
                }
            }
        }
    }
}

/** The Dart side of a started MainActivity: sends calls, collects dispatched events. */
class DartSide(link: String? = null) {
    val controller = Robolectric.buildActivity(MainActivity::class.java, Intent().setData(link?.let(Uri::parse))).setup()
    val activity: MainActivity = controller.get()
    val events = mutableListOf<String>()
    private val messenger = activity.flutterEngine.dartExecutor.binaryMessenger

    init {
        messenger.onInvoke = { _, _, arguments ->
            val event = arguments as Map<*, *>
            events += "${event["module"]}/${event["method"]} ${event["arguments"]}"
        }
    }

    /** Replies once the call and the background work it started are done. */
    fun send(method: String, arguments: Any?): String? {
        val before = Thread.getAllStackTraces().keys
        var reply: String? = null
        messenger.send("native_bridge", MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success $result" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        settle(before)
        return reply
    }

    fun invoke(module: String, method: String, arguments: Map<String, Any?> = emptyMap()) =
        send("invoke", mapOf("module" to module, "method" to method, "arguments" to arguments))

    fun settle(before: Set<Thread>) {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end &&
            Thread.getAllStackTraces().keys.any { it !in before && it !is HandlerThread && it.isAlive }) Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
