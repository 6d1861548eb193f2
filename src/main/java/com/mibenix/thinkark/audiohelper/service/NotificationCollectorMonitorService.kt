package com.mibenix.thinkark.audiohelper.service

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.service.notification.NotificationListenerService
import com.mibenix.thinkark.audiohelper.notification.BootReciver
import com.mibenix.thinkark.audiohelper.notification.NotificationMonitorService

/**
 * 守护通知监听服务：监听服务没有运行时，开关一次组件（BootReciver.ensureMonitorRunning）并请系统重新绑定它
 */
class NotificationCollectorMonitorService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val monitor = BootReciver().also { it.context = this }
        if (!monitor.isMonitorRunning()) {
            monitor.ensureMonitorRunning()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationListenerService.requestRebind(ComponentName(this, NotificationMonitorService::class.java))
            }
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
