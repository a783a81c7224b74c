// Stand-in for JCore's privacy switch: it only keeps the flag.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    var enabled = true
        private set

    fun setAuth(context: Context, auth: Boolean) {
        enabled = auth
    }
}
