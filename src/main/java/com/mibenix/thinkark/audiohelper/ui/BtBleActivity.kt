/*
 * Sends Wi-Fi credentials over Bluetooth to a device whose name contains BT_NAME_KEY. The connect
 * button first makes sure Bluetooth is on. doConnect then starts a Bluetooth scan and a BindUtil
 * bind, shows a loading dialog and drives mHandler. Message 3 polls once a second until a matching
 * device is connected and then sends the SSID and password; message 1 shows a warning after 20 s
 * and message 2 shows the error 40 s later. deviceFound connects to each matching device the scan
 * reports, and dismissing the loading dialog stops the scan, the bind and all pending handler
 * messages.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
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
import com.allwinnertech.smartconfig.WifiAdmin
import com.jieli.aimate.bluetooth.BluetoothClient
import com.jieli.aimate.bluetooth.connect.BluetoothConnectController
import com.jieli.aimate.utils.ContextUtil
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.component.Logcat
import com.jieli.component.utils.ToastUtil
import com.mtc.bindutil.BindUtil
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.utils.BluetoothManager
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_bt_ble.*

class BtBleActivity(
        private val layoutResourceId: Int = R.layout.activity_bt_ble
) : BaseActivity() {

    private var bindUtil: BindUtil? = null


    lateinit var dialog: QMUIDialog

    // Created in onCreate and released and nulled in onDestroy, so every use goes through a
    // null-safe call.
    private var mBluetoothConnectController: BluetoothConnectController? = null

    override fun getLayoutResourceId(): Int = layoutResourceId

    var tipDialog: QMUITipDialog? = null

    // Device names are matched against this key as a case-insensitive substring, both when
    // connecting in deviceFound and when checking the connection in deviceIsConnected.
    private val BT_NAME_KEY = "BT-WIFI888"

    override fun initParams(arguments: Bundle?) {

    }
    override fun initView(rootView: View) {
        initTitle("设备连接WIFI")
        initBack()
        requestPermissions()
        connectButton.setOnClickListener { onConnectBtnClick() }

        //配网完成 记录网络名称、关闭加载框并去绑定
        bindUtil = BindUtil(this, BtBleDeviceListener(this))

        //因为打开获取网络相关权限  所以当wifi未打开是获取到的不是可连接的wifi网络，我们则不设置网络名称
        val connectivityManager = applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifiInfo =
                connectivityManager
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        var wifiAdmin = WifiAdmin(this)
        // The SSID field is filled and locked only when Wi-Fi is connected and the SSID is
        // readable; otherwise the user types it.
        if (wifiInfo.isConnected && wifiAdmin.ssid != WifiManager.UNKNOWN_SSID) {
            wifiAdmin.openWifi()
            val wifi = wifiAdmin.ssid
            // Strips the surrounding quotes that the reported SSID carries, so "\"Home\"" becomes
            // "Home".
            val sWifi = wifi.substring(1, wifi.length - 1)
            ssidEditText.setText(sWifi)
            ssidEditText.isEnabled = false
        } else {//当前没有WIFI 进行输入wifi
            ssidEditText.setText("")
            ssidEditText.hint = "请输入网络名称"
            ssidEditText.isEnabled = true
        }

        // Built once here and shown from handler message 2 when the phone sits on a 5 GHz network.
        dialog = QMUIDialog.MessageDialogBuilder(this)
                .setTitle("提示")
                .setMessage("您选择了一个5G频段的WIFI" + "当前设备不支持5G频段WIFI，" + "请选择2.4G频段WIFI！！！")
                .addAction("确定", BtBleDismissListener)
                .create(R.style.QMUI_Dialog)
    }



    private fun doConnect() {
        tipDialog = QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create()
        // Runs on every dismiss, whether from message 2, from onDestroy or by the user, so
        // cancelling the dialog also cancels all pending timers and polling.
        tipDialog?.setOnDismissListener {
            //当对话框隐藏时要做出取消配置的相应动作
            //停止蓝牙扫描
            mBluetoothConnectController?.stopScan()
            //停止airkiss配网  停止人工操作
            bindUtil?.stopBind()
            //停止计时
            mHandler.removeCallbacksAndMessages(null)
            it.dismiss()
        }

        val ssid = ssidEditText.text.toString()
        val password = passwordEditText.text.toString()

        // An empty SSID returns before any scan or bind starts; the tip dialog is created but
        // never shown.
        if (0 == ssid.length) {
            Toast.makeText(applicationContext, "请输入网络名称", Toast.LENGTH_LONG).show()
            return
        } else {
            Toast.makeText(applicationContext, "ssid=" + ssid + " " + "password=" + password, Toast.LENGTH_SHORT).show()
        }
        mBluetoothConnectController?.startScan()

        bindUtil?.startBind()
        tipDialog?.show()
        tv_airkiss_warn.visibility = View.GONE
        tv_airkiss_error.visibility = View.GONE
        mHandler.removeCallbacksAndMessages(null)
        // Message 1 fires after 20000 ms. The earlier removal clears timers left over from a
        // previous attempt, so only one set runs.
        mHandler.sendEmptyMessageDelayed(1, 20 * 1000.toLong())
        // Starts the one-second connection poll at once.
        mHandler.sendEmptyMessage(3)
    }
    var wifiSSID by Preference(this, Contract.Setting.WIFI_SSID, "")

    // EXTRA_DISCOVERABLE_DURATION is in seconds, so the device stays discoverable for 250 s.
    private val BLUETOOTH_DISCOVERABLE_DURATION = 250
    private val REQUEST_CODE_BLUETOOTH_ON = 1313
    private fun turnOnBluetooth() {
        val bluetoothOn = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // Overwrites the enable action, so the intent actually asks for discoverability, which
        // also switches Bluetooth on when it is off.
        bluetoothOn.action = BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE
        bluetoothOn.putExtra(
                BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BLUETOOTH_DISCOVERABLE_DURATION)
        startActivityForResult(bluetoothOn, REQUEST_CODE_BLUETOOTH_ON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A discoverable request returns the granted duration (here 250) as the result code rather
        // than RESULT_OK, so any result other than a cancel proceeds to doConnect.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON && resultCode != Activity.RESULT_CANCELED) {
            doConnect()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun onConnectBtnClick() {
        // On hardware without Bluetooth support the check is skipped and doConnect still runs.
        if (BluetoothManager.isBluetoothSupported()) {
            if (!BluetoothManager.isBluetoothEnabled()) { // 蓝牙未打开
                turnOnBluetooth()
                return
            }

        }
        doConnect()
    }



    // The callback runs on the thread that built the activity. Messages: 1 shows the warning and
    // schedules 2, 2 ends the attempt with an error, and 3 polls for the connection.
    private var mHandler: Handler = Handler(Handler.Callback {
        if (it.what == 1) {
            if (tv_airkiss_warn.visibility == View.VISIBLE) {
                //有提示内容
            } else {
                tv_airkiss_warn.visibility = View.VISIBLE
                // 40000 ms after the 20 s warning, message 2 ends the attempt about 60 s after
                // doConnect.
                it.target.sendEmptyMessageDelayed(2, 1000 * 40.toLong())
                return@Callback false
            }
        } else if (it.what == 2) {
            tv_airkiss_warn.visibility = View.GONE
            tv_airkiss_error.visibility = View.VISIBLE
            if (null != tipDialog) {
                // Dismissing fires the dismiss listener, which removes all pending messages,
                // including the message 3 poll.
                tipDialog!!.dismiss()
            }
            //获取wifi频段
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifiManager.isWifiEnabled) {
                wifiManager.isWifiEnabled = true
            }
            val connectionInfo = wifiManager.connectionInfo
            // Frequencies are in MHz, and the 2.4 GHz band stays below 2500, so a 5180 MHz channel
            // shows the 5G warning dialog.
            if (connectionInfo.frequency > 2500) {
                dialog.show()
            }

        } else if (it.what == 3) {
            if (deviceIsConnected()) {
                //连接成功 发送wifi信息
                sendWifiParamsToDevice()

            } else {//轮询
                // Polling repeats every 1000 ms until the device connects or the messages are
                // cleared. Once connected, no further message 3 is posted, so the parameters are
                // sent once.
                it.target.sendEmptyMessageDelayed(3, 1000)
            }

        }
        // Returning false lets Handler.handleMessage run as well after this callback.
        false
    })



    private fun deviceIsConnected(): Boolean {
        var controller = mBluetoothConnectController?: return false
        val connectedDevice = controller.connectedDevice ?: return false
        val name = connectedDevice.name
        // A connected device with no name, or with a name lacking the key, counts as not
        // connected, so polling continues.
        if (name == null || !name.contains(BT_NAME_KEY,true)) {
            return false
        }
        return true
    }


    /**
     * 发送wifi参数到设备
     */
    private fun sendWifiParamsToDevice() {
        var wifiString:String = "${'\u0001'}" + "${ssidEditText.text.toString()}&&${passwordEditText.text.toString()}"
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(wifiString.toByteArray()),object : CommandCallback{
            override fun onCommandResponse(cmd: CommandBase) {
               Logcat.e(tag,"向设备发送WIFI参数:$cmd")
            }

            override fun onErrCode(error: BaseError) {
                // A send error jumps straight to the error state of message 2 rather than waiting
                // out the timers.
                mHandler.sendEmptyMessage(2)
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ContextUtil.setContext(this)
        ToastUtil.init(this)

        mBluetoothConnectController = BluetoothConnectController(this)
    }
    override fun onDestroy() {
        // Assumes onCreate has run; the controller is nulled afterwards, so any later use through
        // ?. does nothing.
        mBluetoothConnectController!!.release()
        mBluetoothConnectController = null
        super.onDestroy()
        // The dismiss listener still clears the handler and stops the bind, but its stopScan is
        // skipped because the controller is already null.
        tipDialog?.dismiss()

    }
    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        //Android 6.0 以上需要动态申请权限
        RxPermissions(this)
                .requestEach(
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.CHANGE_WIFI_STATE
        )
                .subscribe({ permission ->
                    if (permission!!.granted) {
                        // Always true pre-M
                        Log.e("123", permission.name)
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        // Reached when the user denied the permission but may still be asked
                        // again.
                        Log.d("123", permission.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，无法进行配置" + permission.name, Toast.LENGTH_SHORT).show()
                    } else {
                        // Reached when the permission is denied and the system will no longer show
                        // the prompt, so the user is sent to settings.
                        Log.e("123", permission.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，请到设置界面打开该软件权限" + permission.name, Toast.LENGTH_SHORT).show()
                    }
                })
    }

    /**
     * 获取当前连接WIFI的ssid
     */
    fun getWIFISSID(activity: Activity): String {
        // Only Android 8.1 takes this branch's inner path; on API 29 and above neither inner path
        // returns, so the result is "unknown id".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                //android 8.1 通过当前活动网络获取ssid
                val connectivityManager = activity.applicationContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val wifiInfo = connectivityManager.activeNetworkInfo
                if (wifiInfo.isConnected && wifiInfo.extraInfo != null) {
                    return wifiInfo.extraInfo.replace("\"", "")
                }
            }
        } else {
            //其余版本通过WifiManager获取ssid
            val wifiManager = activity.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wifiInfo = wifiManager.connectionInfo
            val sid: String? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                wifiInfo.ssid
            } else {
                wifiInfo.ssid.replace("\"", "")
            }
            // On 8.0 and below and on 9, the SSID comes from WifiManager, with quotes stripped
            // from KitKat onward.
            return sid!!
        }
        return "unknown id"
    }


    override fun deviceFound(device: BluetoothDevice) {
        Log.e(tag, "add by deviceFound-------" + device.name)
        var name = device.name
        if (name != null && name.contains(BT_NAME_KEY,true)) {
            var connectedDevice = mBluetoothConnectController?.connectedDevice
            if (connectedDevice != null) {
                // If the scan reports the device that is already connected, the connection is kept
                // as it is.
                if (BluetoothUtil.deviceEquals(connectedDevice, device)) {
                    return
                }
                // Any other connection is dropped before connecting to the newly found matching
                // device.
                mBluetoothConnectController?.disconnectToDevice()
            }
            mBluetoothConnectController?.connectToDevice(device)
        }
    }

    override fun showConnectingDialog() {
        Logcat.e(tag, "------------showConnectingDialog-----------")
    }

    override fun hideConnectingDialog() {
        Logcat.e(tag, "------------hideConnectingDialog-----------")
    }

    override fun onDeviceConnectionStateChange(device: BluetoothDevice, isConnected: Boolean) {
        Log.e(tag, "add by connectionchange-------" + device.name)

    }


}
