package com.mibenix.thinkark.audiohelper.notification

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.model.User
import com.mibenix.thinkark.audiohelper.utils.NaviDebug
import com.zhy.http.okhttp.OkHttpUtils

/**
 * 通知监听：微信、支付宝的收款通知记入日志，已绑定设备时发送到服务器由设备播报
 */
class NotificationMonitorService : NotificationListenerService() {

    private val mUser: User by Preference(this, Contract.User.USER, User())
    private val bindDevice: String by Preference(this, Contract.Setting.DEVICE, "")

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // 平台：1 微信，2 支付宝
        val (platform, platformName) = when (sbn.packageName) {
            "com.tencent.mm" -> "1" to "微信"
            "com.eg.android.AlipayGphone" -> "2" to "支付宝"
            else -> return
        }
        val content = sbn.notification.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: return
        if (!content.contains("收款")) {
            return
        }
        NaviDebug.getInstance().saveLog("$platformName：$content")
        if (bindDevice.isEmpty()) {
            return
        }
        OkHttpUtils.post()
            .url(Contract.Api.UPLOAD_MSG)
            .addParams("user_id", mUser.user_id.toString())
            .addParams("platform", platform)
            .addParams("content", content)
            .build()
            .execute(NotificationMonitorServiceSendTimeKeeperClosure())
    }
}
