package com.mibenix.thinkark.audiohelper.model

/** 闹钟列表中显示的一项 */
class AlarmClock(var hour: Int, var minute: Int, var on: Boolean)
