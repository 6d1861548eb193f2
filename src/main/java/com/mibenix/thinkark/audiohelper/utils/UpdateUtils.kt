package com.mibenix.thinkark.audiohelper.utils

import android.content.Context

object UpdateUtils {
    /** 本应用的版本名 */
    @JvmStatic
    fun getLocalVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
