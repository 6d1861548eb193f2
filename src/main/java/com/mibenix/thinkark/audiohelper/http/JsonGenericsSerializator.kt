/*
 * Implements IGenericsSerializator by parsing a JSON response string into an instance of the
 * requested class, reusing one Gson instance for every call.
 */
package com.mibenix.thinkark.audiohelper.http

import com.google.gson.Gson
import com.mibenix.thinkark.audiohelper.http.callback.IGenericsSerializator

/**
 * Json序列化泛型转实体
 */
class JsonGenericsSerializator : IGenericsSerializator {
    internal var mGson:Gson = Gson()
    override fun <T> transform(response: String, classOfT: Class<T>): T {
        return mGson.fromJson(response,classOfT)
    }

}
