/*
 * Binds or unbinds the device number passed in the intent through the HTTP API, chosen by the
 * integer type extra (1 bind, 2 unbind). initParams fills deviceNo and type, then initView builds
 * the title and the success dialog, copies the stored user into user, resets the failure count and
 * starts the request. A successful bind stores the returned user and device number, sends a custom
 * Bluetooth command and posts a BIND event. A failed bind response is retried through mHandler.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jieli.aimate.bluetooth.BluetoothClient
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.component.Logcat
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.event.MessageEvent
import com.mibenix.thinkark.audiohelper.model.BaseRequest
import com.mibenix.thinkark.audiohelper.model.User
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Call
import okhttp3.Response
import org.greenrobot.eventbus.EventBus

class LoginActivity(private val layoutResourceId: Int = R.layout.activity_login) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId

    lateinit var dialog: QMUIDialog
    /**
     * Message what 1 re-enters bindDevice for a retry; returning false still lets the Handler pass
     * the message on to handleMessage.
     */
    private var mHandler: Handler = Handler {
        when (it.what) {
            1 -> bindDevice()
        }
        false
    }

    override fun initParams(arguments: Bundle?) {
        // initView reads deviceNo and type, so they must be set here first; with no type extra,
        // type stays 0, which gets the unbind title but starts neither request.
        deviceNo = intent.getStringExtra("device_no")
        type = intent.getIntExtra("type", 0)
    }

    var deviceNo: String? = null
    var type: Int = 0
    override fun initView(rootView: View) {
        //设置标题
        if (type == 1) {
            initTitle("设备绑定")
        } else {
            initTitle("设备解绑")
        }
        initBack()
        // Built up front because the bind callback shows it; its confirm button dismisses it and
        // closes the screen.
        dialog = QMUIDialog.MessageDialogBuilder(this).setTitle("提示").setMessage("绑定成功!")
                .addAction("确定") { dialog, index ->
                    dialog.dismiss()
                    finish()
                }.create(R.style.QMUI_Dialog)

        // The row is hidden for a null or blank number, but bindDevice rejects only null, so a
        // blank number is still sent.
        if (deviceNo.isNullOrBlank()) {
            val viewById = findViewById<LinearLayout>(R.id.ll_device_no)
            viewById.visibility = View.GONE
        } else {
            val viewById = findViewById<TextView>(R.id.tv_device_no)
            "设备号：$deviceNo".also { viewById.text = it }
        }
        //取消
        val btnCancel: QMUIRoundButton = findViewById(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            finish()
        }
        //配置默认数据
        user = mUser
        //绑定失败计数
        bind_err_count = 0
        // Both requests read the lateinit user, so it must be assigned from mUser just above.
        if (type == 1) {
            bindDevice()
        } else if (type == 2) {
            unBindDevice()
        }
    }

    /**
     * Counts only failed bind responses; transport errors in onError neither count nor retry.
     */
    var bind_err_count: Int = 0

    private fun sendCmdBindOkToDevice() {
        // A one-character string encoded to bytes and wrapped as a custom command; the reply is
        // only logged and errors are ignored.
        val offBtCommand = "\u0003".toByteArray()
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(offBtCommand), object : CommandCallback {
            //回调给到APP的命令
            override fun onCommandResponse(cmd: CommandBase) {
                Logcat.e(tag, "向设备发送关闭蓝牙命令:$cmd")
            }

            override fun onErrCode(error: BaseError) {

            }
        })
    }

    private fun bindDevice() {
        if (null == deviceNo) {
            Toast.makeText(this, "设备号为空", Toast.LENGTH_LONG).show()
        } else {
            if (null == user.mobile) {
                // Without a stored mobile, the current epoch-millisecond count is sent as the
                // mobile, so user_mobile is never null.
                user.mobile = "${System.currentTimeMillis()}"
            }
            OkHttpUtils.post().url(Contract.Api.BIND_DEVICE)
                    .addParams("user_mobile", user.mobile)
                    .addParams("device_num", deviceNo)
                    .build()
                    .execute(object : Callback<BaseRequest<User>>() {
                        override fun parseNetworkResponse(response: Response?, id: Int): BaseRequest<User>? {
                            val string = response!!.body().string()
                            // The anonymous TypeToken keeps the generic argument, so Gson builds
                            // data as a User instead of a map.
                            val modType = object : TypeToken<BaseRequest<User>>() {}
                            return Gson().fromJson(string, modType.type)
                        }

                        override fun onResponse(response: BaseRequest<User>?, id: Int) {
                            if (response!!.isSuccess) {
                                sendCmdBindOkToDevice()
                                val toast = Toast.makeText(this@LoginActivity, "绑定成功!", Toast.LENGTH_LONG)
                                toast.show()
                                user = response.data
                                mUser = user
                                // The user and the device number are both stored through their
                                // Preference delegates before BIND is posted.
                                bindDevice = deviceNo!!
                                EventBus.getDefault().post(MessageEvent(MessageEvent.BIND, null))
                                // The reply can arrive after the screen was left, and a dialog
                                // cannot be shown on a finishing or destroyed activity.
                                if (!isFinishing && !isDestroyed) dialog.show()
                            } else {
                                // Trace: the first three failures give counts 1, 2 and 3, and each
                                // posts what 1 for another try; the fourth gives 4, which is above
                                // 3, so after four attempts the server message is shown.
                                bind_err_count++
                                if (bind_err_count > 3) {
                                    val toast = Toast.makeText(this@LoginActivity, "绑定失败" + response.message, Toast.LENGTH_LONG)
                                    toast.show()
                                } else {
                                    // Reloading drops a timestamp mobile filled in on the last
                                    // try, so a new one is made if the stored mobile is still
                                    // null.
                                    user = mUser
                                    val msg = Message()
                                    msg.what = 1
                                    mHandler.sendMessage(msg)
                                }
                            }
                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            e!!.printStackTrace()
                            val toast = Toast.makeText(this@LoginActivity, "绑定失败" + e.message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    })
        }
    }

    private fun unBindDevice() {
        // Only the mobile is sent, not deviceNo; without a stored mobile nothing is sent and
        // nothing is shown.
        if (null != user.mobile) {
            OkHttpUtils.post().url(Contract.Api.UNBIND_DEVICE)
                    .addParams("user_mobile", user.mobile)
                    .build()
                    .execute(object : Callback<BaseRequest<*>>() {
                        override fun parseNetworkResponse(response: Response?, id: Int): BaseRequest<*>? {
                            val string = response!!.body().string()
                            val gson = Gson()
                            // Parsed against the raw class, so data is untyped; only isSuccess and
                            // message are read.
                            return gson.fromJson(string, BaseRequest::class.java)
                        }

                        override fun onResponse(response: BaseRequest<*>?, id: Int) {
                            if (response!!.isSuccess) {
                                val toast = Toast.makeText(this@LoginActivity, "解绑成功!", Toast.LENGTH_LONG)
                                toast.show()
                                finish()
                                // finish() only schedules closing, so the empty-string device
                                // value and the UN_BIND event still follow.
                                bindDevice = ""
                                EventBus.getDefault().post(MessageEvent(MessageEvent.UN_BIND, null))
                            } else {
                                val toast = Toast.makeText(this@LoginActivity, "解绑失败" + response.message, Toast.LENGTH_LONG)
                                toast.show()
                            }
                        }

                        override fun onError(call: Call?, e: Exception?, id: Int) {
                            e!!.printStackTrace()
                            val toast = Toast.makeText(this@LoginActivity, "解绑失败" + e.message, Toast.LENGTH_LONG)
                            toast.show()
                        }
                    })
        }
    }

    private lateinit var user: User

    /**
     * Read and written through the Preference delegate under Contract.User.USER, with User() as
     * the default; user is the working copy changed during requests.
     */
    private var mUser: User by Preference(this, Contract.User.USER, User())

    private var bindDevice: String by Preference(this, Contract.Setting.DEVICE, "")

}
