package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference

/**
 * 流量充值：显示要充值的设备（extra device_id，没有时为已绑定的设备）。
 * 付款要接入支付服务，这里没有接入，页面只说明充值的设备。
 */
class RechargeActivity(private val layoutResourceId: Int = R.layout.activity_text) : BaseActivity() {

    private var deviceId: String? = null
    private val bindDevice: String by Preference(this, Contract.Setting.DEVICE, "")

    override fun getLayoutResourceId(): Int = layoutResourceId

    override fun initParams(arguments: Bundle?) {
        deviceId = arguments?.getString("device_id") ?: bindDevice
    }

    override fun initView(rootView: View) {
        initTitle(resources.getString(R.string.recharge_title))
        initBack()
        findViewById<TextView>(R.id.tv_content).text = resources.getString(R.string.recharge_device, deviceId)
    }
}
