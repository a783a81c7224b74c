package com.example.flutter_demo

import android.content.Intent
import android.provider.Settings
import cn.jiguang.api.utils.JCollectionAuth
import com.bytedance.ads.convert.BDConvert
import com.example.flutter_demo.push.PushClickHandler
import com.sun.net.httpserver.HttpServer
import io.rong.push.RongPushClient
import io.rong.push.notification.PushNotificationMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    @Test
    fun startsFromManifestAndRoutesInvokeOnly() {
        val dart = DartSide()
        assertFalse(JCollectionAuth.enabled)
        assertEquals("success 3.11.16", dart.invoke("app", "getRealVersion"))
        assertEquals("notImplemented", dart.send("getRealVersion", null))
        assertEquals("notImplemented", dart.invoke("unknown", "getRealVersion"))
        dart.controller.pause().stop().destroy()
        assertEquals("notImplemented", dart.invoke("app", "getRealVersion"))
    }

    @Test
    fun wakeUpLinkChangesChannelOnce() {
        val dart = DartSide("https://example.com/open?channelCode=spring")
        assertEquals("success official", dart.invoke("channel", "getInnerChannel"))
        assertEquals("success official", dart.invoke("channel", "getChannelCode"))
        assertEquals("success true", dart.invoke("late_init", "initSdk"))
        assertEquals(listOf("channel/changed {}"), dart.events)
        assertEquals("success spring", dart.invoke("channel", "getExternalChannel"))
        assertEquals("success spring", dart.invoke("channel", "getChannelCode"))
        dart.invoke("late_init", "initSdk")
        assertEquals(1, dart.events.size)
    }

    @Test
    fun refreshInstallDataNeedsInitSdk() {
        System.setProperty("openinstall.install", "https://example.com/install?channelCode=store")
        try {
            val dart = DartSide()
            assertEquals("success false", dart.invoke("channel", "refreshInstallData"))
            dart.invoke("late_init", "initSdk")
            assertEquals("success true", dart.invoke("channel", "refreshInstallData"))
            assertEquals("success store", dart.invoke("channel", "getChannelCode"))
        } finally {
            System.clearProperty("openinstall.install")
        }
    }

    @Test
    fun initPushOnceThenClickOpensApp() {
        val dart = DartSide()
        assertEquals("success true", dart.invoke("late_init", "initPush"))
        assertEquals("success true", dart.invoke("late_init", "initPush"))
        RongPushClient.deliverAndClick(dart.activity, PushNotificationMessage("t", "c", "order=7"))
        val opened = shadowOf(dart.activity.application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component?.className)
        assertEquals("order=7", opened.getStringExtra(PushClickHandler.EXTRA_PUSH_DATA))
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun byteAdCallbackAnswersShuMeiIdElseAndroidId() {
        val dart = DartSide()
        Settings.Secure.putString(dart.activity.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        assertEquals("success true", dart.invoke("late_init", "initByteAd", mapOf("smDeviceId" to "sm-1")))
        assertEquals("sm-1", BDConvert.androidId)
        dart.invoke("late_init", "initByteAd", mapOf("smDeviceId" to " "))
        assertEquals("android-1", BDConvert.config!!.androidIdCallback!!.getAndroidId())
    }

    @Test
    fun downloadChecksMd5AndInstallsOnceAllowed() {
        val body = "apk bytes".toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/app.apk") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
        server.start()
        try {
            val dart = DartSide()
            val url = "http://127.0.0.1:${server.address.port}/app.apk"
            fun download(md5: String) = dart.invoke("apk", "download", mapOf("url" to url, "md5Code" to md5, "newVersion" to "9.9.9"))
            val apk = File(dart.activity.filesDir, "apk/app-9.9.9.apk")
            val started = shadowOf(dart.activity.application)

            assertEquals("error INVALID_URL", dart.invoke("apk", "download", mapOf("url" to " ")))
            assertEquals("success true", download("0123"))
            assertEquals("apk/downloadCompleted {success=false, path=, newVersion=9.9.9}", dart.events.removeAt(0))
            assertFalse(apk.exists())
            assertNull(started.nextStartedActivity)

            assertEquals("success true", download("AEEA561D3B360205BB094EEEB48689BE"))
            assertEquals("apk/downloadCompleted {success=true, path=${apk.path}, newVersion=9.9.9}", dart.events.removeAt(0))
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.nextStartedActivity.action)
            dart.controller.pause().resume()
            assertNull(started.nextStartedActivity)
            shadowOf(dart.activity.packageManager).setCanRequestPackageInstalls(true)
            dart.controller.pause().resume()
            val install = started.nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals("content", install.data?.scheme)
        } finally {
            server.stop(0)
        }
    }
}
