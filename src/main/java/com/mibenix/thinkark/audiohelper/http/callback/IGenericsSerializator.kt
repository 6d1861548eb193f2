/*
 * Declares how a response string becomes an object of a requested class.
 */
package com.mibenix.thinkark.audiohelper.http.callback

/**
 * 实体映射接口
 */
interface IGenericsSerializator {
    fun <T> transform(response: String, classOfT: Class<T>): T
}
