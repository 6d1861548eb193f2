/*
 * Serializable alarm time filter: an on/off flag plus an hour range, defaulting to off and 0 to
 * 23.
 */
package com.mibenix.thinkark.audiohelper.model

import java.io.Serializable

class TimeKeeper :Serializable{
    //报警时间过滤
    var enabled:Boolean = false //过滤使能
    var from:Int = 0            //起始时间,单位小时
    var to:Int = 23            //结束时间,单位小时
}
