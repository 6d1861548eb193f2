/*
 * Sends a Wi-Fi SSID and password to a nearby device with SmartConfig while BindUtil listens for
 * the device to report back. On a report with a device id, it saves the SSID and opens
 * LoginActivity. initView fills in and locks the SSID from the current connection and reads the
 * frequency into mFreq, which onConnectBtnClick passes to SmartConfig.start. The Handler runs two
 * timeouts: at 20 s it shows a waiting hint, and 40 s later it shows the error text and closes the
 * loading dialog. Closing that dialog in any way stops SmartConfig and BindUtil and clears the
 * pending timeouts.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import com.allwinnertech.smartconfig.SmartConfig
import com.allwinnertech.smartconfig.WifiAdmin
import com.mtc.bindutil.BindUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.tbruyelle.rxpermissions.RxPermissions

import kotlinx.android.synthetic.main.activity_air_kiss.*

class AirKissActivity(private val layoutResId: Int = R.layout.activity_air_kiss) : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return layoutResId
    }

    // Assigning this writes through the Preference delegate under Contract.Setting.WIFI_SSID. It
    // is only assigned when a device id arrives.
    private var wifiSSID: String by Preference(this, Contract.Setting.WIFI_SSID, "")
    var tipDialog: QMUITipDialog? = null

    var config: SmartConfig? = null
    private var bindUtil: BindUtil? = null
    // Stays 0 below Lollipop, because the frequency is only read there.
    private var mFreq: Int = 0 //频率

    override fun initParams(arguments: Bundle?) {}

    // Message 1 arrives 20 s after a click. Message 2 arrives 40 s after message 1, so the failure
    // view shows 60 s after the click.
    private var mHandler = Handler(Handler.Callback { msg ->
        if (msg.what == 1) {
            // Message 2 is only scheduled while the hint is hidden, so a repeated message 1 cannot
            // stack a second failure timer.
            if (tv_airkiss_warn.visibility != View.VISIBLE) {
                tv_airkiss_warn.visibility = View.VISIBLE
                // 再过40秒仍未配对成功，显示失败页
                msg.target.sendEmptyMessageDelayed(2, 40000)
            }
        } else if (msg.what == 2) {
            tv_airkiss_warn.visibility = View.GONE
            tv_airkiss_error.visibility = View.VISIBLE
            // Dismissing runs the listener set in onConnectBtnClick, which stops both config and
            // bindUtil.
            tipDialog?.dismiss()
        }
        // Returning false means the message is not marked as handled by the callback.
        false
    })

    override fun initView(rootView: View) {
        initTitle("设备连接WIFI")
        initBack()
        // The results are only logged and shown as toasts. A denied permission does not disable
        // the connect button.
        requestPermissions()

        this.connectButton.setOnClickListener { v -> onConnectBtnClick() }
        //初始化bindUtil, 在listener中监听设备ID获取
        bindUtil = BindUtil(this, object : BindUtil.Listener {
            override fun onDetectedDevice(ip: String?, deviceId: String?) {
                runOnUiThread {
                    // Dismissing here stops the broadcast and the bind search through the dialog's
                    // dismiss listener, even when deviceId is null.
                    tipDialog!!.dismiss()
                    Toast.makeText(applicationContext, "获取到设备ID是" + deviceId, Toast.LENGTH_SHORT).show()
                    // With a null id the screen stays open, so the user can try again.
                    if (deviceId != null) {
                        //将wifi-ssid记录到Preference类中
                        wifiSSID = ssidEditText.text.toString()
                        val intent = Intent(this@AirKissActivity, LoginActivity::class.java)
                        intent.putExtra("type", 1)
                        intent.putExtra("device_no", deviceId)
                        startActivity(intent)
                        finish()

                    }

                }
            }
        })

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) {
            wifiManager.isWifiEnabled = true
        }
        wifiManager.configuredNetworks
        val info = wifiManager.connectionInfo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Passed to SmartConfig.start as the last argument.
            mFreq = info.frequency
        }

        val conn = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val admin = WifiAdmin(this)
        // Only fills the field when Wi-Fi is connected and the SSID is known. Otherwise the user
        // must type it.
        if (wifi.isConnected && admin.ssid != WifiManager.UNKNOWN_SSID) {
            admin.openWifi()
            var s = admin.ssid
            // Drops the first and last character, so a quoted value "Home" becomes Home.
            s = s.substring(1, s.length - 1)
            ssidEditText.setText(s)
            // Locks the field so the SSID sent matches the network the phone is on.
            ssidEditText.setEnabled(false)
        }

    }

    fun onConnectBtnClick() {
        // A new dialog is built on every click, so each dialog has its own dismiss listener.
        tipDialog = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载").create()
        tipDialog?.setOnDismissListener {
            dialog ->
            if (config != null) {
                config!!.stop()
            }
            if (bindUtil != null) {
                bindUtil!!.stopBind()
            }
            // Clears pending messages 1 and 2 so a finished attempt cannot later show the waiting
            // or error hint.
            mHandler.removeCallbacksAndMessages(null)
            dialog.dismiss()
        }

        val ssid = ssidEditText.text.toString()
        val psw = passwordEditText.text.toString()
        // Both fields must be non-empty. The message in the else branch names only the password,
        // even when the SSID is empty.
        if (ssid.length != 0 && psw.length != 0) {
            config = SmartConfig()
            config?.init(this, object : SmartConfig.Listener {
                override fun onComplete() {
                    runOnUiThread {
                        tv_airkiss_warn.visibility = View.GONE
                        tv_airkiss_error.visibility = View.GONE
                    }
                }
            })
            Toast.makeText(applicationContext, "ssid=" + ssid + " password=" + psw, Toast.LENGTH_SHORT).show()
            if (config != null) {
                // Sends the typed credentials together with the frequency read in initView.
                config!!.start(ssid, psw, null, mFreq) //开启一键配置程序
            }
            if (bindUtil != null) {
                bindUtil!!.startBind() //设备绑定
            }
            tipDialog?.show()
            tv_airkiss_warn.visibility = View.GONE
            tv_airkiss_error.visibility = View.GONE
            // Clears any timers left from an earlier click before starting a fresh 20 s countdown.
            mHandler.removeCallbacksAndMessages(null)
            mHandler.sendEmptyMessageDelayed(1, 20000)// 20s还未配对成功，显示等待页
        } else {
            Toast.makeText(applicationContext, "请输入wifi密码", Toast.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing the dialog also stops an attempt that is still running.
        tipDialog?.dismiss()

    }

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        // requestEach emits one result per permission, so each denied permission shows its own
        // toast.
        RxPermissions(this).requestEach(Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_MULTICAST_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE)
                .subscribe { permission ->
                    if (permission.granted) {
                        Log.e("123", permission.name)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Log.d("123", permission.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，无法进行配置" + permission.name, Toast.LENGTH_SHORT).show()
                    } else {
                        // 权限被拒绝且不再询问，提示到设置界面打开
                        Log.e("123", permission.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，请到设置界面打开该软件权限" + permission.name, Toast.LENGTH_SHORT).show()
                    }
                }
    }

    //获取当前WIFI ssid
    fun getWIFISSID(activity: Activity): String {
        var ssid = "unknown id"
        // This branch covers API 27 and anything above P. Only API 27 reads the name from the
        // active network's extra info. Above P, and on API 27 without that info, "unknown id" is
        // returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                val connManager = activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo = connManager.activeNetworkInfo
                if (networkInfo.isConnected) {
                    if (networkInfo.extraInfo != null) {
                        return networkInfo.extraInfo.replace("\"", "")
                    }
                }
            }
            return ssid
        } else {
            val mWifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // Before KitKat the SSID is returned as is. From KitKat on, the double quotes are
            // removed.
            return if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                mWifiManager.connectionInfo.ssid
            } else {
                mWifiManager.connectionInfo.ssid.replace("\"", "")
            }
        }
    }
}
