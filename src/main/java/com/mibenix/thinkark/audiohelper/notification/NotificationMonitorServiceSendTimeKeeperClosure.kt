/*
 * Turns the HTTP response body into a BaseRequest with Gson, and what parseNetworkResponse returns
 * is then passed to onResponse, which logs it. Failures only print their stack trace, so the
 * caller gets no result back.
 */
package com.mibenix.thinkark.audiohelper.notification

import android.util.Log

import com.google.gson.Gson
import com.mibenix.thinkark.audiohelper.model.BaseRequest
import com.zhy.http.okhttp.callback.Callback

import okhttp3.Call
import okhttp3.Response

class NotificationMonitorServiceSendTimeKeeperClosure internal constructor() : Callback<BaseRequest<*>>(){
    override fun parseNetworkResponse(response: Response?,id : Int): BaseRequest<*>? {
        val string = response!!.body()!!.string()
        // Only the raw BaseRequest class is given, so Gson has no concrete type for the generic
        // part and fills it with its default JSON representation.
        val baseRequest = Gson().fromJson<BaseRequest<*>>(string, BaseRequest::class.java)
        return baseRequest
    }

    override fun onResponse(response: BaseRequest<*>?, id: Int) {
        Log.e("NTMSG", "返回结果$response")
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        e!!.printStackTrace()
    }

}
