/*
 * Whenever a broadcast arrives, whatever its action, checks whether the notification monitor and
 * collector services are running in this process and starts whichever one is not. The Context from
 * onReceive is kept in a lateinit field that every helper reads, so no helper may run before
 * onReceive has set it. Each running check scans ActivityManager's running services for a matching
 * component in this process's pid. Starting uses startService on API 18 and above and otherwise
 * only shows a toast. The ensure methods instead disable and then re-enable the service component.
 */
package com.mibenix.thinkark.audiohelper.notification

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast

import com.mibenix.thinkark.audiohelper.service.NotificationCollectorMonitorService

class BootReciver: BroadcastReceiver() {

    /**
     * Set at the start of onReceive; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context : Context

    override fun onReceive(context: Context, intent: Intent) {
        this.context =context
        Log.e("audiohelper开机测试","我启动起来了………………")
        // 判断监听服务是否开启
        if (!isMonitorRunning()) {
            startNotificationMonitorService()
        }
        if (!isCollectorMonitorRunning()) {
            startNotificationCollectorMonitorService()
        }

    }

    /**
     *
     * 判断通知监听的服务是否开启
     *
     */
    fun isMonitorRunning(): Boolean {
        var componentName = ComponentName(context, NotificationMonitorService::class.java)
        var manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE asks for as many running services as the system will report; on newer
        // Android versions this list may hold only the caller's own services.
        var serviceList = manager.getRunningServices(Integer.MAX_VALUE)
        var isWork = false
        for (i in 0 until serviceList.size) {
            var service = serviceList.get(i)
            // Both the component and the pid must match, so an instance of the service running in
            // another process does not count as running.
            if (service.service.equals(componentName) && service.pid == android.os.Process.myPid()) {
                isWork = true
            }
        }
        return isWork
    }

    /**
     * 判断通知收集的服务是否开启
     */
    fun isCollectorMonitorRunning(): Boolean {
        val componentName = ComponentName(context, NotificationCollectorMonitorService::class.java)
        val manager = context!!
                .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = manager.getRunningServices(Integer.MAX_VALUE)
        var isWork = false
        for (i in 0..serviceList.size - 1) {
            val service = serviceList.get(i)
            if (service.service.equals(componentName)
                    && service.pid == android.os.Process.myPid()) {
                isWork = true
            }
        }
        return isWork
    }

    /**
     *
     * 确保通知监听运行
     *
     */
    fun ensureMonitorRunning() {
        if (!isMonitorRunning()) {
            toggleNotificationMonitorService()
        }
    }

    /**
     *
     * 确保通知收集运行
     *
     */
    fun ensureCollectorMonitorRunning() {
        if (!isCollectorMonitorRunning()) {
            toggleNotificationCollectMonitorService()
        }
    }

    /**
     *
     * 开关监听服务
     *
     */
    private fun toggleNotificationMonitorService() {
        // Disabling and then enabling the component with DONT_KILL_APP toggles it without killing
        // this app's process; the calls must stay in this order so that the component ends up
        // enabled.
        var pm = context!!.getPackageManager()
        pm.setComponentEnabledSetting(
                ComponentName(context, NotificationMonitorService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)

        pm.setComponentEnabledSetting(
                ComponentName(context, NotificationMonitorService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)
    }

    /**
     * 开关收集服务
     */
    private fun toggleNotificationCollectMonitorService() {
        val pm = context!!.getPackageManager()
        pm.setComponentEnabledSetting(
                ComponentName(context,
                        NotificationCollectorMonitorService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)

        pm.setComponentEnabledSetting(
                ComponentName(context,
                        NotificationCollectorMonitorService::class.java),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP)
    }

    /**
     *
     * 开始通知监听服务
     *
     */
    private fun startNotificationMonitorService() {
        // JELLY_BEAN_MR2 is API level 18; below it nothing is started and only a toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            var intent = Intent(context, NotificationMonitorService::class.java)
            context.startService(intent)
        } else {
            Toast.makeText(context, "手机的系统不支持此功能", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 开启通知收集服务
     */
    private fun startNotificationCollectorMonitorService() {
        // Uses the same API 18 gate as the monitor start and starts the collector with an explicit
        // intent to its class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val intent = Intent(context, NotificationCollectorMonitorService::class.java)
            context.startService(intent)
        } else {
            Toast.makeText(context, "手机的系统不支持此功能", Toast.LENGTH_SHORT).show()
        }
    }
}
