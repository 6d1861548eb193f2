/*
 * Handles the reply to a test-message request. The body is parsed with Gson into a raw BaseRequest
 * and logged, and on success its data is turned into a whole number in arg1 of a new Message.
 * Failures print the stack trace and save a log line through NaviDebug.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Message
import android.util.Log
import com.google.gson.Gson
import com.mibenix.thinkark.audiohelper.model.BaseRequest
import com.mibenix.thinkark.audiohelper.utils.NaviDebug
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Call
import okhttp3.Response

class MainActivitySendTestMsgClosure internal constructor() : Callback<BaseRequest<*>>() {
    override fun parseNetworkResponse(response: Response?, id: Int): BaseRequest<*>? {
        val string = response!!.body().string()
        val gson = Gson()
        return gson.fromJson(string, BaseRequest::class.java)
    }

    override fun onResponse(response: BaseRequest<*>?, id: Int) {
        Log.e("NTMSG", "返回结果$response")
        if (response!!.isSuccess) {
            try {
                val msg = Message()
                msg.what = 1
                // data is turned into text and parsed, so 42.7 gives arg1 42; a null or
                // non-numeric value throws and is silently caught.
                val percent = "${response.data}".toFloat()
                msg.arg1 = percent.toInt()

            } catch (e: Exception) {

            }
        }
    }

    override fun onError(call: Call?, e: Exception?, id: Int) {
        e!!.printStackTrace()
        NaviDebug.getInstance().saveLog("发送失败" + e.message)
    }

}
