package com.mibenix.thinkark.audiohelper.utils

import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 日志：每天一个文件 <外部存储>/audioLog/<yyyy-MM-dd>.txt，每行以时间开头
 */
class NaviDebug private constructor() {

    companion object {
        private val instance = NaviDebug()

        @JvmStatic
        fun getInstance(): NaviDebug = instance
    }

    @Synchronized
    fun saveLog(msg: String) {
        val now = Date()
        val dir = File(Environment.getExternalStorageDirectory(), "audioLog")
        dir.mkdirs()
        val file = File(dir, SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt")
        file.appendText(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + " " + msg + "\n")
    }
}
