/*
 * Pairs an event id with optional content; BIND and UN_BIND codes can't be reassigned from
 * outside.
 */
package com.mibenix.thinkark.audiohelper.event

open class MessageEvent (id: Int, content:String?){

    var id = id
    var content: String? = content

    companion object {

        // 事件类型
        var BIND = 1
            private set
        var UN_BIND = 2
            private set
    }
}
