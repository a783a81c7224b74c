// Stand-in for the OpenInstall attribution SDK: the channel is a link's channelCode query; the install link that its
// server would hold is the system property openinstall.install. It answers an error until init.
package com.fm.openinstall

import android.content.Context
import android.content.Intent
import android.net.Uri

class AppData(val channel: String, val data: String)

object OpenInstall {
    private var initialized = false

    /** Collects nothing: the SDK starts uninitialised. */
    fun preInit(context: Context) {
        initialized = false
    }

    fun init(context: Context) {
        initialized = true
    }

    fun getInstall(listener: (AppData?, String?) -> Unit) =
        answer(System.getProperty("openinstall.install")?.let(Uri::parse), listener)

    fun getWakeUp(intent: Intent, listener: (AppData?, String?) -> Unit) = answer(intent.data, listener)

    private fun answer(link: Uri?, listener: (AppData?, String?) -> Unit) = when {
        !initialized -> listener(null, "not initialised")
        link == null -> listener(null, null)
        else -> listener(AppData(link.getQueryParameter("channelCode") ?: "", link.toString()), null)
    }
}
