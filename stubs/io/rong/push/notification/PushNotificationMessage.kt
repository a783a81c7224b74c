// Stand-in for the push SDK's notification message.
package io.rong.push.notification

class PushNotificationMessage(val pushTitle: String?, val pushContent: String?, val pushData: String?)
