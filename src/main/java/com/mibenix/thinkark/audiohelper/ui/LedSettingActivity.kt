/*
 * Lets the logged-in user edit the LED advert text and send it to the server. The field starts
 * from the locally stored advert. On a button press, the text is saved locally first. Empty text
 * then posts only user_id to the unset endpoint, while other text posts user_id and content to the
 * set endpoint. Each reply body is parsed with Gson into BaseRequest and ends in a success or
 * failure toast. The stored text is kept even when the request fails.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast

import com.google.gson.Gson
import com.jieli.aimate.utils.ContextUtil
import com.jieli.component.utils.ToastUtil
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.model.BaseRequest
import com.mibenix.thinkark.audiohelper.model.User
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.Callback

import okhttp3.Call
import okhttp3.Response

class LedSettingActivity(private val layoutResourceId: Int = R.layout.activity_led_setting) : BaseActivity() {
    /**
     * Preference-backed user with a new User() as default; its user_id is sent as a string in
     * every request.
     */
    private var mUser: User by Preference(this, Contract.User.USER, User())
    /**
     * Last text entered, saved before the server replies, so the field shows it on the next visit
     * even if the request failed.
     */
    private var mAdvert: String by Preference(this, Contract.Setting.ADVERT, "")

    override fun getLayoutResourceId():Int {
        return layoutResourceId
    }

    override fun initView(rootView: View) {
        val title = resources.getString(R.string.led_setting_title)
        initTitle(title)
        initBack()


        findViewById<EditText>(R.id.ledContentEditText).setText(mAdvert)

        findViewById<QMUIRoundButton>(R.id.ledSettingButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Reads the user id and the field at click time, not when the listener is built.
                onSettingBtnClick(mUser.user_id.toString(), findViewById<EditText>(R.id.ledContentEditText).text.toString())
            }

        })



    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands this activity to ContextUtil and ToastUtil once super.onCreate has run.
        ContextUtil.setContext(this)
        ToastUtil.init(this)
    }

    override fun initParams(arguments: Bundle?) {
    }

    /**
     * The branch is chosen by reading the field again, not from content. For example, empty text
     * calls UNSET_ADVERT with only user_id, while "Hello" calls SET_ADVERT with user_id and
     * content "Hello".
     */
    fun onSettingBtnClick(userId: String, content: String) {
        mAdvert = findViewById<EditText>(R.id.ledContentEditText).text.toString()

        // An empty content clears the advert, otherwise it is set
        if (findViewById<EditText>(R.id.ledContentEditText).text.isEmpty()) {
            OkHttpUtils.post()
                .url(Contract.Api.UNSET_ADVERT)
                .addParams("user_id", userId)
                .build()
                .execute(object : Callback<BaseRequest<*>>() {
                    // Reads the whole body as one string and maps it to the raw BaseRequest type,
                    // leaving its payload untyped; a null response throws at the !!.
                    override fun parseNetworkResponse(
                        response: Response?,
                        id: Int
                    ): BaseRequest<*>? {
                        val string = response!!.body().string()
                        val gson = Gson()
                        return gson.fromJson(string, BaseRequest::class.java)
                    }

                    override fun onResponse(request: BaseRequest<*>?, id: Int) {
                        Log.e("NTMSG", "返回结果$request")
                        // The success flag comes from the parsed body; a null parse result throws
                        // at the !!.
                        if (request!!.isSuccess) {
                            // If showing the success toast throws, a failure toast is shown
                            // instead.
                            try {
                                Toast.makeText(
                                    this@LedSettingActivity.applicationContext,
                                    resources.getString(R.string.led_clear_success),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    this@LedSettingActivity.applicationContext,
                                    resources.getString(R.string.led_clear_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                this@LedSettingActivity.applicationContext,
                                resources.getString(R.string.led_clear_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // Failures reported by OkHttpUtils end with the same toast as a request the
                    // server rejected.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        e!!.printStackTrace()
                        Toast.makeText(
                            this@LedSettingActivity.applicationContext,
                            resources.getString(R.string.led_clear_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        } else {
            // Same flow as the unset branch, but the text is also sent as content and the setting
            // strings are used for the toasts.
            OkHttpUtils.post()
                .url(Contract.Api.SET_ADVERT)
                .addParams("user_id", userId)
                .addParams("content", content)
                .build()
                .execute(object : Callback<BaseRequest<*>>() {
                    override fun parseNetworkResponse(
                        response: Response?,
                        id: Int
                    ): BaseRequest<*>? {
                        // Same parsing as the unset branch: the whole body becomes a raw
                        // BaseRequest.
                        val string = response!!.body().string()
                        val gson = Gson()
                        return gson.fromJson(string, BaseRequest::class.java)
                    }

                    override fun onResponse(request: BaseRequest<*>?, id: Int) {
                        Log.e("NTMSG", "返回结果$request")
                        // Only the parsed success flag decides which setting toast is shown.
                        if (request!!.isSuccess) {
                            try {
                                Toast.makeText(
                                    this@LedSettingActivity.applicationContext,
                                    resources.getString(R.string.led_setting_success),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } catch (e: Exception) {
                                Toast.makeText(
                                    this@LedSettingActivity.applicationContext,
                                    resources.getString(R.string.led_setting_failed),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            Toast.makeText(
                                this@LedSettingActivity.applicationContext,
                                resources.getString(R.string.led_setting_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    // A null exception throws at the !! before the failure toast is shown.
                    override fun onError(call: Call?, e: Exception?, id: Int) {
                        e!!.printStackTrace()
                        Toast.makeText(
                            this@LedSettingActivity.applicationContext,
                            resources.getString(R.string.led_setting_failed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                })
        }
    }
}
