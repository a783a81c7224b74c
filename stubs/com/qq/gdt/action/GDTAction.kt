// Stand-in for the GDT action SDK.
package com.qq.gdt.action

import android.content.Context

object GDTAction {
    fun init(context: Context, setId: String, secretKey: String) {}

    fun start() {}

    fun logAction(action: String) {}
}
