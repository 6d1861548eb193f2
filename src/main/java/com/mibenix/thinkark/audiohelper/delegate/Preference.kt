package com.mibenix.thinkark.audiohelper.delegate

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences 读写委托；字符串直接保存，其他对象按序列化后的 Base64 保存。
 * 在页面构造时创建，所以第一次读写时才用到 context。
 */
class Preference<T>(private val context: Context, private val name: String, private val default: T) :
    ReadWriteProperty<Any?, T> {

    private val prefs by lazy { context.getSharedPreferences("audiohelper", Context.MODE_PRIVATE) }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        when (default) {
            is String -> getString(name, default)
            else -> getString(name, null)?.let {
                ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))).readObject()
            } ?: default
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = with(prefs.edit()) {
        when (value) {
            is String -> putString(name, value)
            else -> {
                val bytes = ByteArrayOutputStream()
                ObjectOutputStream(bytes).use { it.writeObject(value as Serializable) }
                putString(name, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
            }
        }
        apply()
    }
}
