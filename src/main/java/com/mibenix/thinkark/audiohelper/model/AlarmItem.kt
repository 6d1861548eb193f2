package com.mibenix.thinkark.audiohelper.model

import java.io.Serializable

class AlarmItem : Serializable {
    var valid: Boolean = false //是否已使用
    var hour: Int = 0
    var minute: Int = 0
    var on: Boolean = false    //开关
}
