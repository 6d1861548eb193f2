/*
 * Binds a Bluetooth device: it scans, connects to a found device whose name contains BT_NAME_KEY,
 * asks that device for its ID, and passes the ID to LoginActivity. initView either asks the user
 * to turn Bluetooth on, with onActivityResult resuming afterwards, or calls doConnect directly.
 * doConnect starts the scan, shows a loading dialog and posts message 1. The Handler then polls
 * every second until a matching device is connected, after which getDeviceIdFromBt sends one
 * command and, on any failure, reposts message 1 after 3 seconds. Dismissing the dialog stops the
 * scan and clears every pending message, which ends the loop.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast

import com.jieli.aimate.bluetooth.BluetoothClient
import com.jieli.aimate.bluetooth.connect.BluetoothConnectController
import com.jieli.aimate.utils.ContextUtil
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.base.CommandBase
import com.jieli.bluetooth.bean.base.CommandWithParamAndResponse
import com.jieli.bluetooth.bean.base.CommonResponse
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback
import com.jieli.bluetooth.utils.BluetoothUtil
import com.jieli.bluetooth.utils.CommandBuilder
import com.jieli.component.Logcat
import com.jieli.component.utils.ToastUtil
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.utils.BluetoothManager
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions

import rx.functions.Action1

class RecDeviceActivity(private val layoutResourceId: Int = R.layout.activity_rec_device) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId

    private var mBluetoothConnectController: BluetoothConnectController? = null
    var tipDialog: QMUITipDialog? = null

    /**
     * Matched ignoring case in both deviceFound and deviceIsConnected, so a device named
     * "bt-wifi888-01" qualifies.
     */
    private val BT_NAME_KEY = "BT-WIFI888"
    private var mFreq = 0

    // 默认可被发现的时间
    private val BLUETOOTH_DISCOVERABLE_DURATION = 250
    // 申请开启蓝牙的请求码
    private val REQUEST_CODE_BLUETOOTH_ON = 1313

    override fun initView(rootView: View) {
        initTitle("设备绑定")
        initBack()

        requestPermissions()

        // Only a supported but disabled adapter takes the enable path; an unsupported adapter goes
        // straight to doConnect.
        if (BluetoothManager.isBluetoothSupported() && !BluetoothManager.isBluetoothEnabled()) {//蓝牙未开启
            turnOnBluetooth()
        } else {
            //开始搜索添加设备，连接设备
            doConnect()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermissions(){
        // requestEach emits one Permission per name, and the callback runs once per name; nothing
        // here waits for the results before initView goes on to connect.
        RxPermissions(this)
            .requestEach(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                //定位权限
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE
            )
            .subscribe(object : Action1<Permission> {
                override fun call(p: Permission) {
                    if (p.granted) {
                        // 用户已经同意该权限
                        Log.e("123", p.name)
                    }else if (p.shouldShowRequestPermissionRationale) {
                        // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                        Log.d("123", p.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，无法进行配置"+ p.name, Toast.LENGTH_SHORT).show()
                    } else {
                        // 用户拒绝了该权限，并且选中『不再询问』
                        Log.e("123", p.name)
                        Toast.makeText(applicationContext, "您拒绝了权限，请到设置界面打开该软件权限" + p.name, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ContextUtil.setContext(this)
        ToastUtil.init(this)
        mBluetoothConnectController = BluetoothConnectController(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // With no controller, a NullPointerException is thrown here, before release or
        // super.onDestroy run.
        mBluetoothConnectController?:throw NullPointerException()
        mBluetoothConnectController!!.release()
        mBluetoothConnectController = null
        super.onDestroy()
        if (tipDialog != null) {
            tipDialog!!.dismiss()
        }
    }

    /**
     * Returns true only when a device is connected and its non-null name contains BT_NAME_KEY; a
     * missing controller or device gives false.
     */
    private fun deviceIsConnected(): Boolean {
        mBluetoothConnectController?:return false
        val connectedDevice = mBluetoothConnectController!!.getConnectedDevice()?: return false
        val name = connectedDevice.name
        if (name != null && name.contains(BT_NAME_KEY, true)) {
            return true
        }
        return false
    }

    /**
     * Message 1 drives the ID loop: it polls every 1000 ms until deviceIsConnected holds, then
     * sends the ID request. The 3000 ms retries from getDeviceIdFromBt come back here and recheck
     * the connection first.
     */
    private var mHandler: Handler = Handler{
        when (it.what) {
            1 -> {
                if (deviceIsConnected()) {
                    getDeviceIdFromBt()
                } else {
                    // 如果没有链接上则间隔1000ms 重试
                    it.target.sendEmptyMessageDelayed(1, 1000)
                }
            }
        }
        // Returning false leaves the message unconsumed, so Handler.handleMessage also runs.
        false
    }


    private fun getDeviceIdFromBt() {
        // A single character; toByteArray encodes it as UTF-8 and gives the raw bytes of the
        // custom command.
        val command = "\u0002"  // 获取设备ID的命令
        BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(command.toByteArray()), object : CommandCallback {
            override fun onCommandResponse(cmd: CommandBase) {
                Logcat.e(tag, "从蓝牙获取设备ID:" + cmd)
                // Only status 0 with a non-null response produces an ID. A null response returns
                // early after scheduling a retry, and any other status yields null, which retries
                // below.
                val data: String? = when (cmd.status) {
                    0 -> {
                        val result = (cmd as CommandWithParamAndResponse<*>)
                        if ((result.response) == null) {
                            mHandler.sendEmptyMessageDelayed(1, 3000)
                            return
                        } else {
                            val response = result.response as CommonResponse
                            var info = ""
                            val data1 = response.rawData
                            val length = data1.size
                            // Each byte becomes one char by its numeric value, so bytes 0x31 0x32
                            // give "12"; a negative byte gives a char in the high range.
                            for (i in 0 until length) {
                                info += (data1[i].toInt().toChar())
                            }
                            info
                        }
                    }
                    else -> null
                }

                // 判断是否取到了deviceId
                if (data != null) {
                    // Dismissing fires the listener set in doConnect, which stops the scan and
                    // clears the Handler queue before LoginActivity starts.
                    tipDialog!!.dismiss()
                    Toast.makeText(applicationContext, "获取到设备ID是" + data, Toast.LENGTH_SHORT).show()
                    val intent = Intent(this@RecDeviceActivity, LoginActivity::class.java)
                    intent.putExtra("type", 1)
                    intent.putExtra("device_no", data)
                    startActivity(intent)
                    finish()
                } else {
                    // 继续获取设备id
                    mHandler.sendEmptyMessageDelayed(1, 3000)
                }
            }

            override fun onErrCode(error: BaseError) {
                mHandler.sendEmptyMessageDelayed(1, 3000)
            }
        })
    }

    private fun doConnect() {
        tipDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord("正在获取设备ID")
            .create()
        // Stops the scan and removes every pending message, which is the only place the polling
        // loop is ended from inside this class.
        tipDialog?.setOnDismissListener { dialog ->
            if (null != mBluetoothConnectController) {
                mBluetoothConnectController!!.stopScan()
            }
            mHandler.removeCallbacksAndMessages(null)
            dialog.dismiss()
        }
        if (null != mBluetoothConnectController) {
            mBluetoothConnectController!!.startScan()
        }
        if (tipDialog != null) {
            tipDialog!!.show()
        }
        // Clearing first keeps a second doConnect call, such as one from onActivityResult, from
        // running two polling loops at once.
        mHandler.removeCallbacksAndMessages(null)
        mHandler.sendEmptyMessage(1)
    }

    private fun turnOnBluetooth() {
        val actionIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        // setAction replaces ACTION_REQUEST_ENABLE, so the intent asks for discoverability for
        // BLUETOOTH_DISCOVERABLE_DURATION (250) seconds.
        actionIntent.setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE)
        actionIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, BLUETOOTH_DISCOVERABLE_DURATION)
        startActivityForResult(actionIntent, REQUEST_CODE_BLUETOOTH_ON)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_CANCELED counts as success; for a discoverability request,
        // accepting returns the duration (250) rather than RESULT_OK.
        if (requestCode == REQUEST_CODE_BLUETOOTH_ON && resultCode != Activity.RESULT_CANCELED) {
            doConnect()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun initParams(arguments: Bundle?) {
        // required method
    }

    /**
     * A found device is ignored unless its name contains BT_NAME_KEY. If it matches the device
     * already connected, nothing changes; otherwise the current device is disconnected before this
     * one is connected.
     */
    override fun deviceFound(device: BluetoothDevice) {
        Log.e(tag, "add by deviceFound-------" + device.name)
        // 筛选设备，进行连接
        val name = device.name ?: return
        if (!name.contains(BT_NAME_KEY, true)) {
            return
        }
        var connectedDevice: BluetoothDevice? = null
        if (null != mBluetoothConnectController) {
            connectedDevice = mBluetoothConnectController!!.getConnectedDevice()
        }
        if (connectedDevice != null) {
            if (BluetoothUtil.deviceEquals(connectedDevice, device)) {
                return
            }
            if (mBluetoothConnectController != null) {
                mBluetoothConnectController!!.disconnectToDevice()
            }
        }
        if (null != mBluetoothConnectController) {
            mBluetoothConnectController!!.connectToDevice(device)
        }
    }
}
