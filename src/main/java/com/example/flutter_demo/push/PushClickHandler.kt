package com.example.flutter_demo.push

import android.content.Context
import android.content.Intent

/**
 * 推送点击：以新任务拉起应用，推送数据放在 extra 中。
 */
object PushClickHandler {

    const val EXTRA_PUSH_DATA = "push_data"

    fun handlePushClick(context: Context, pushData: String) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_PUSH_DATA, pushData))
    }
}
