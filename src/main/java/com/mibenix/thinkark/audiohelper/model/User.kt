/*
 * Serializable user record with snake_case fields that default to zero or null; is_delete is
 * private and is read only through is_delete() and written only through set_delete().
 */
package com.mibenix.thinkark.audiohelper.model

import java.io.Serializable

class User:Serializable{
    var user_id:Int = 0
    var mobile :String?=null
    var created_at :String?=null
    var updated_at :String?=null
    var last_login_time :String?=null
    private var is_delete:Int=0
    var state:Int=0
    var device_id:Int =0

    fun is_delete(): Int {
        return is_delete
    }

    fun set_delete(is_delete: Int) {
        this.is_delete = is_delete
    }
}
