package com.mibenix.thinkark.audiohelper.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * 各手机厂商的自启动管理页面
 */
object MobileInfoUtils {

    private val startupManagers = mapOf(
        "xiaomi" to ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
        "huawei" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        "honor" to ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
        "oppo" to ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
        "vivo" to ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
        "meizu" to ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"),
        "samsung" to ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity")
    )

    private fun startInterface(context: Context): Intent? {
        val component = startupManagers[Build.BRAND.lowercase()] ?: return null
        val intent = Intent().setComponent(component).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return if (context.packageManager.resolveActivity(intent, 0) != null) intent else null
    }

    /** 本机是否有厂商的自启动管理页面 */
    @JvmStatic
    fun startInterfaceExist(context: Context): Boolean = startInterface(context) != null

    /** 打开自启动管理页面，没有时打开本应用的详情页 */
    @JvmStatic
    fun jumpStartInterface(context: Context) {
        context.startActivity(
            startInterface(context) ?: Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
