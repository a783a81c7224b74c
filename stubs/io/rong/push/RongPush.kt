// Stand-in for the vendor push SDK: it keeps the listener; deliverAndClick plays an arrival and its click.
package io.rong.push

import android.content.Context
import io.rong.push.notification.PushNotificationMessage

enum class PushType { RONG }

interface PushEventListener {
    fun preNotificationMessageArrived(context: Context, pushType: PushType, message: PushNotificationMessage): Boolean
    fun afterNotificationMessageArrived(context: Context, pushType: PushType, message: PushNotificationMessage)
    fun onNotificationMessageClicked(context: Context, pushType: PushType, message: PushNotificationMessage): Boolean
    fun onThirdPartyPushState(pushType: PushType, action: String, resultCode: Long)
    fun onTokenReceived(pushType: PushType?, token: String?)
    fun onTokenReportResult(reportType: PushType?, code: Int, finalType: PushType?, finalToken: String?)
}

object RongPushPlugin {
    fun init(context: Context) {}
}

object RongPushClient {
    private var listener: PushEventListener? = null

    fun setPushEventListener(listener: PushEventListener) {
        this.listener = listener
    }

    fun deliverAndClick(context: Context, message: PushNotificationMessage) {
        val listener = listener ?: return
        if (!listener.preNotificationMessageArrived(context, PushType.RONG, message)) {
            listener.afterNotificationMessageArrived(context, PushType.RONG, message)
        }
        listener.onNotificationMessageClicked(context, PushType.RONG, message)
    }
}
