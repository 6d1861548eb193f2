/*
 * Serializable holder of ten alarm items, each built with AlarmItem's no-argument constructor.
 */
package com.mibenix.thinkark.audiohelper.model

import java.io.Serializable

class Alarm :Serializable{
    //定义十个报警事件
    var items:Array<AlarmItem> = Array(10,{AlarmItem()})
}
