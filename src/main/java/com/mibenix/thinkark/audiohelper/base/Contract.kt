package com.mibenix.thinkark.audiohelper.base

/**
 * 常量：偏好设置的键和服务器接口
 */
object Contract {

    /** 服务器地址，运行和测试时指向本机的服务 */
    @JvmStatic
    var SERVER = System.getProperty("audiohelper.server", "http://127.0.0.1:8080")

    object Setting {
        const val DEVICE = "device"
        const val WIFI_SSID = "wifi_ssid"
        const val ALARM = "alarm"
        const val ADVERT = "advert"
    }

    object User {
        const val USER = "user"
    }

    object Api {
        val UPLOAD_MSG get() = "$SERVER/api/msg/upload"
        val SET_ADVERT get() = "$SERVER/api/advert/set"
        val UNSET_ADVERT get() = "$SERVER/api/advert/unset"
        val BIND_DEVICE get() = "$SERVER/api/device/bind"
        val UNBIND_DEVICE get() = "$SERVER/api/device/unbind"
    }
}
