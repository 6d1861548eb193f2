package com.mibenix.thinkark.audiohelper.service

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.os.Process
import android.service.notification.NotificationListenerService
import com.mibenix.thinkark.audiohelper.notification.NotificationMonitorService

/**
 * 守护通知监听服务：监听服务没有运行时，开关一次组件让系统重新绑定它
 */
class NotificationCollectorMonitorService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ensureCollectorRunning()
        return START_STICKY
    }

    private fun ensureCollectorRunning() {
        val component = ComponentName(this, NotificationMonitorService::class.java)
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (manager.getRunningServices(Integer.MAX_VALUE).any { it.service == component && it.pid == Process.myPid() }) {
            return
        }
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        packageManager.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(component)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
