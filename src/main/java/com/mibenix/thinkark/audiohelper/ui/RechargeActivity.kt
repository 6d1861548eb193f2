package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference

/**
 * 流量充值：显示要充值的设备（extra device_id，没有时为已绑定的设备）。
 * 付款要接入支付服务，这里没有接入，页面只说明充值的设备。
 */
class RechargeActivity : TextActivity(R.string.recharge_title) {

    private val bindDevice: String by Preference(this, Contract.Setting.DEVICE, "")

    override fun content(arguments: Bundle?): String =
        resources.getString(R.string.recharge_device, arguments?.getString("device_id") ?: bindDevice)
}
