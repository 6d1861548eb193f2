/*
 * Runs the app's home screen: it shows the bound device id, opens settings pages and feature
 * screens, and keeps two notification services running. initView does all setup in a fixed order:
 * EventBus registration, wake lock, permission request, four dialogs, bind-state wiring, tool
 * entry listeners, service start, a background update check and, for a bound device, a background
 * card-expiry check. Both checks run on plain threads. The card check posts its JSON to mHandler,
 * which decides on the main thread whether to show an expiry dialog. Bind state lives in the
 * Preference-backed bindDevice and mUser, and EventBus BIND/UN_BIND events switch the bind button
 * between its two modes.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.event.MessageEvent
import com.mibenix.thinkark.audiohelper.model.Alarm
import com.mibenix.thinkark.audiohelper.model.User
import com.mibenix.thinkark.audiohelper.notification.NotificationMonitorService
import com.mibenix.thinkark.audiohelper.service.NotificationCollectorMonitorService
import com.mibenix.thinkark.audiohelper.utils.CardInfo
import com.mibenix.thinkark.audiohelper.utils.MobileInfoUtils
import com.mibenix.thinkark.audiohelper.utils.UpdateUtils
import com.tbruyelle.rxpermissions.RxPermissions
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback

import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.Call
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * The layout id defaults to R.layout.activity_main and is handed back to BaseActivity through
 * getLayoutResourceId.
 */
class MainActivity(private val layoutResourceId: Int = R.layout.activity_main) : BaseActivity() {

    override fun getLayoutResourceId(): Int {
        return layoutResourceId
    }

    override fun initParams(arguments: Bundle?) {
    }

    /**
     * Message codes for mHandler. MAIN_MSG_CARD_INFO marks card data whose end date is under
     * charging_end_date, and MAIN_MSG_CARD_INFO_QUECTEL marks data whose end date is under
     * expiryDate.
     */
    private var MAIN_MSG_CARD_INFO = 0
    private val MAIN_MSG_CARD_INFO_QUECTEL = 1

    /**
     * An empty string means no device is bound. initView, deviceBinded and rechargeCheck all read
     * this through the Preference delegate each time rather than keeping a copy.
     */
    private var bindDevice: String by Preference(this@MainActivity, Contract.Setting.DEVICE, "")
    private var user: User? = null
    /**
     * user is a plain snapshot of this Preference-backed value, taken in initView and again on a
     * BIND event.
     */
    private var mUser: User by Preference(this@MainActivity, Contract.User.USER, User())
    /**
     * All four dialogs are created in initView. Any listener or handler path that calls show()
     * depends on initView having run, because reading a lateinit field before it is set throws.
     */
    lateinit var bindDialog: QMUIDialog
    lateinit var unbindDialog: QMUIDialog
    lateinit var expireDialog: QMUIDialog
    lateinit var expireWarnDialog: QMUIDialog
    private var wifiSSID: String by Preference(this@MainActivity, Contract.Setting.WIFI_SSID, "")
    private var mAlarm: Alarm by Preference(this@MainActivity, Contract.Setting.ALARM, Alarm())
    val WECHAT_PKG_NAME: String = "com.tencent.mm"
    val ALIPAY_PKG_NAME: String = "com.eg.android.AlipayGphone"

    override fun initView(rootView: View) {
        // Registered here and unregistered in onDestroy, so onMessageEvent only receives events
        // while the activity is alive.
        EventBus.getDefault().register(this)

        // The wake lock taken here is held until onDestroy calls releaseWakeLock.
        this.acquireWakeLock()
        requestPermissions()

        val mainTitle = resources.getString(R.string.app_name)
        initTitle(mainTitle)

        // Each dialog's lambdas refer to the dialog variable itself. This works because the
        // lambdas only run on a click, after the assignment has completed. Confirming the unbind
        // opens LoginActivity with type 2.
        unbindDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("确认").setMessage("确定要解绑设备?")
            .addAction(
                "取消"
            ) { _, _ -> unbindDialog.dismiss() }
            .addAction(
                "确定"
            ) { _, _ ->
                unbindDialog.dismiss()
                startActivity(
                    Intent(
                        this@MainActivity,
                        LoginActivity::class.java
                    ).putExtra("type", 2)
                )
            }.create(
                R.style.QMUI_Dialog
            )

        // Shown when a device-gated tool is tapped without a bound device, and once at the end of
        // initView. Confirming opens RecDeviceActivity.
        bindDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("未绑定设备").setMessage("尚未绑定相关设备，是否去绑定？")
            .addAction(
                "取消"
            ) { _, _ -> bindDialog.dismiss() }
            .addAction(
                "确定"
            ) { _, _ ->
                bindDialog.dismiss()
                startActivity(
                    Intent(
                        this@MainActivity,
                        RecDeviceActivity::class.java
                    )
                )
            }.create(
                R.style.QMUI_Dialog
            )

        // expireDialog and expireWarnDialog are only shown from mHandler after the card check.
        // Both lead to RechargeActivity.
        expireDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("流量已用光").setMessage("流量已用光，请充值！")
            .addAction(
                "我再想想"
            ) { _, _ -> expireDialog.dismiss() }
            .addAction(
                "现在就去"
            ) { _, _ ->
                expireDialog.dismiss()

                startActivity(
                    Intent(
                        this@MainActivity,
                        RechargeActivity::class.java
                    )
                )
            }.create(
                R.style.QMUI_Dialog
            )

        expireWarnDialog = QMUIDialog.MessageDialogBuilder(this).setTitle("流量不足一个月").setMessage("流量不足一个月，请及时充值！")
            .addAction(
                "我再想想"
            ) { _, _ -> expireWarnDialog.dismiss() }
            .addAction(
                "现在就去"
            ) { _, _ ->
                expireWarnDialog.dismiss()

                startActivity(
                    Intent(
                        this@MainActivity,
                        RechargeActivity::class.java
                    )
                )
            }.create(
                R.style.QMUI_Dialog
            )

        // Take a snapshot of the stored user, then choose the bind button's mode from whether a
        // device id is stored.
        user = mUser
        if (bindDevice == "") {
            unbindInit()
            val text1: TextView = findViewById(R.id.tv_device_id)
            text1.text = ""
        } else {
            bindInit()
            val text1: TextView = findViewById(R.id.tv_device_id)
            text1.text = bindDevice
        }

        val mainNotificationRight: LinearLayout = findViewById(R.id.ll_main_tool_notification_right)
        mainNotificationRight.setOnClickListener {
            // Standard system action that opens the notification-listener access settings page.
            startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
        }

        val mainAppManage: LinearLayout = findViewById(R.id.ll_main_tool_app_manage)
        mainAppManage.setOnClickListener {
            // Opens the system app-details page. The explicit component pins the Settings app's
            // class, and the package: URI picks which app to show, here this one.
            val intent = Intent().apply {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                component =
                    ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails")
                data = Uri.parse("package:${packageName}")
            }
            startActivity(intent)
        }

        // Same details page, but for the package held in WECHAT_PKG_NAME. The next entry does the
        // same for ALIPAY_PKG_NAME.
        val mainWechatSet: LinearLayout = findViewById(R.id.ll_main_tool_wechat_setting)
        mainWechatSet.setOnClickListener {
            val intent = Intent().apply {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                component =
                    ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails")
                data = Uri.parse("package:${WECHAT_PKG_NAME}")
            }
            startActivity(intent)
        }

        val mainAlipaySet: LinearLayout = findViewById(R.id.ll_main_tool_alipay_setting)
        mainAlipaySet.setOnClickListener {
            val intent = Intent().apply {
                action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                component =
                    ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails")
                data = Uri.parse("package:${ALIPAY_PKG_NAME}")
            }
            startActivity(intent)
        }

        val mainAppStartupManage: LinearLayout = findViewById(R.id.ll_main_tool_app_startup_manage)
        mainAppStartupManage.setOnClickListener {
            startActivity(Intent(this@MainActivity, StartupInfoActivity::class.java))
        }

        val mainQuestionList: LinearLayout = findViewById(R.id.ll_main_tool_question_list)
        mainQuestionList.setOnClickListener {
            startActivity(Intent(this@MainActivity, QuestionListActivity::class.java))
        }

        // LED设置
        val mainLedSetting: LinearLayout = findViewById(R.id.ll_main_tool_led_setting)
        mainLedSetting.setOnClickListener {
            // Device-dependent tools (LED, recharge, alarm, accounting, weather) check
            // deviceBinded first. Without a bound device they show bindDialog instead of opening
            // their screen.
            if (!deviceBinded()) {
                bindDialog.show()
            } else {
                startActivity(Intent(this@MainActivity, LedSettingActivity::class.java))
            }
        }

        val mainUserGuide: LinearLayout = findViewById(R.id.ll_main_tool_user_guide)
        mainUserGuide.setOnClickListener {
            startActivity(Intent(this@MainActivity, UserGuideActivity::class.java))
        }

        // 充话费
        val mainRecharge: LinearLayout = findViewById(R.id.ll_main_tool_recharge)
        mainRecharge.setOnClickListener {
            if (!deviceBinded()) {
                bindDialog.show()
            } else {
                // The recharge screen receives the full stored device id under the bundle key
                // device_id.
                val deviceId = bindDevice
                val intent = Intent()
                intent.setClass(this@MainActivity, RechargeActivity::class.java)
                val bundle = Bundle()
                bundle.putString("device_id", deviceId)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        val mainPrivacy: LinearLayout = findViewById(R.id.ll_main_tool_privacy)
        mainPrivacy.setOnClickListener {
            val intent = Intent(this@MainActivity, UserPrivacyActivity::class.java)
            intent.putExtra("type", 0)
            startActivity(intent)
        }

        val mainAutoStart: LinearLayout = findViewById(R.id.ll_main_tool_auto_setting)
        mainAutoStart.setOnClickListener {
            startActivity(Intent(this@MainActivity, AutoSettingActivity::class.java))
        }

        val mainAlarmSetting: LinearLayout = findViewById(R.id.ll_main_tool_alarm_setting)
        mainAlarmSetting.setOnClickListener {
            if (!deviceBinded()) {
                bindDialog.show()
            } else {
                startActivity(Intent(this@MainActivity, AlarmSettingActivity::class.java))
            }
        }

        // 记账
        val mainTimeKeeper: LinearLayout = findViewById(R.id.ll_main_tool_time_keeper)
        mainTimeKeeper.setOnClickListener {
            if (!deviceBinded()) {
                bindDialog.show()
            } else {
                startActivity(Intent(this@MainActivity, AccountActivity::class.java))
            }
        }

        // 天气
        val mainWeather: LinearLayout = findViewById(R.id.ll_main_tool_weather)
        mainWeather.setOnClickListener {
            if (!deviceBinded()) {
                bindDialog.show()
            } else {
                startActivity(Intent(this@MainActivity, WeatherReportActivity::class.java))
            }
        }

        // The startup-manage and auto-setting entries are hidden when their checks fail. The click
        // listeners set above stay attached either way.
        if (MobileInfoUtils.startInterfaceExist(this@MainActivity)) {
            val mainAppStartupManage: LinearLayout = findViewById(R.id.ll_main_tool_app_startup_manage)
            mainAppStartupManage.visibility = View.VISIBLE
        } else {
            val mainAppStartupManage: LinearLayout = findViewById(R.id.ll_main_tool_app_startup_manage)
            mainAppStartupManage.visibility = View.GONE
        }

        if (isSupportAutoSetting()) {
            val mainAutoStart: LinearLayout = findViewById(R.id.ll_main_tool_auto_setting)
            mainAutoStart.visibility = View.VISIBLE
        } else {
            val mainAutoStart: LinearLayout = findViewById(R.id.ll_main_tool_auto_setting)
            mainAutoStart.visibility = View.GONE
        }

        // Each service is started only when no instance running in this process is found. Because
        // startService is asynchronous, the check in ensureMonitorRunning may still find nothing
        // right afterwards and go on to toggle the component.
        if (!isMonitorRunning()) {
            startNotificationMonitorService()
        }

        ensureMonitorRunning()

        if (!isCollectorMonitorRunning()) {
            startNotificationCollectorMonitorService()
        }

        updateCheck()

        // A bound device gets the card expiry check. An unbound one gets the bind prompt instead.
        if (!deviceBinded()) {
            bindDialog.show()
        } else {
            rechargeCheck()
        }
    }

    /**
     * 启动开发者模式
     */
    private fun startDevelopmentActivity() {
        // Tries three ways to open developer settings in turn. Each fallback runs only if the one
        // before threw, and if all three fail nothing is shown.
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
            startActivity(intent)
        } catch (e: Exception) {
            try {
                val componentName =
                    ComponentName("com.android.settings", "com.android.settings.DevelopmentSettings")
                val intent = Intent()
                intent.component = componentName
                intent.action = "android.intent.action.View"
                startActivity(intent)
            } catch (e1: Exception) {
                try {
                    startActivity(Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS"))
                } catch (e2: Exception) {
                }

            }
        }

    }

    private fun updateCheck() {
        // Runs on a new thread because it does blocking network I/O. Any exception, including a
        // JSON parse failure or a missing key, is only printed.
        Thread(Runnable {
            try {
                val url =
                    URL("${Contract.SERVER}/AudioHelper/SLB-A03-4G/ver.txt")
                val conn = url.openConnection() as HttpURLConnection
                conn.connect()

                val code = conn.responseCode
                if (code != HttpURLConnection.HTTP_OK) {
                    conn.disconnect()
                    return@Runnable
                }

                // contentLength is -1 when the server sends no length, and then any read length is
                // accepted. Otherwise a read whose size differs from the declared length ends the
                // check silently.
                val length = conn.contentLength
                val inputStream: InputStream = conn.inputStream
                val byteArray = inputStream.readBytes()
                val readLen = byteArray.size
                inputStream.close()
                conn.disconnect()

                if (length >= 0 && readLen != length) {
                    return@Runnable
                }

                val content = String(byteArray, 0, readLen)
                val jsonObject = JSONObject(content)
                val verName = jsonObject.getString("ver_name")
                val verContent = jsonObject.getString("ver_content")
                val localVersion = UpdateUtils.getLocalVersion(applicationContext)

                // Versions are compared part by part as integers, padding the shorter list with
                // zeros and reading non-numeric parts as 0. For local 1.2.9 and remote 1.3, diff
                // is [0, 1, -9]; the first non-zero entry is 1, so the update screen opens. Equal
                // versions give all zeros, firstOrNull falls back to 0, and nothing happens.
                val local = localVersion.split(".").map { it.toIntOrNull() ?: 0 }
                val remote = verName.split(".").map { it.toIntOrNull() ?: 0 }
                val diff = (0 until maxOf(local.size, remote.size)).map { remote.getOrElse(it) { 0 } - local.getOrElse(it) { 0 } }
                if ((diff.firstOrNull { it != 0 } ?: 0) > 0) {
                    // UpdateActivity receives both version strings and the remote description
                    // text.
                    val intent = Intent(this@MainActivity, UpdateActivity::class.java)
                    intent.putExtra("local_version", localVersion)
                    intent.putExtra("ver_name", verName)
                    intent.putExtra("ver_content", verContent)
                    startActivity(intent)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }).start()
    }

    private fun rechargeCheck() {
        // The network lookups run off the main thread, and their results reach the UI only through
        // mHandler.
        Thread(Runnable {
            val deviceId = bindDevice
            // The token is the text after the last underscore. For an id such as abc_123 the token
            // is 123. With no underscore, lastIndexOf gives -1, so the whole id is used.
            val deviceToken =
                deviceId.substring(deviceId.lastIndexOf("_") + 1)

            if (deviceId != null && deviceToken != null) {
                // Three lookups are tried in order, and the first non-null result is posted. The
                // quectel result gets its own message code because its end date is under a
                // different key. If all three return null, nothing is posted and no dialog
                // appears.
                var jsonObject = CardInfo.get_simcard_info(deviceToken)
                if (jsonObject != null) {
                    val message = Message()
                    message.what = MAIN_MSG_CARD_INFO
                    message.obj = jsonObject
                    mHandler.sendMessage(message)
                } else {
                    jsonObject = CardInfo.get_simcard_info2(deviceToken)
                    if (jsonObject != null) {
                        val message = Message()
                        message.what = MAIN_MSG_CARD_INFO
                        message.obj = jsonObject
                        mHandler.sendMessage(message)
                    } else {
                        // 兼容quectel包
                        jsonObject = CardInfo.get_simcard_info_quectel(deviceToken)
                        if (jsonObject != null) {
                            val message = Message()
                            message.what = MAIN_MSG_CARD_INFO_QUECTEL
                            message.obj = jsonObject
                            mHandler.sendMessage(message)
                        }
                    }
                }
            }

        }).start()
    }

    /**
     * Created in a field initializer, so it is tied to the looper of the thread that constructs
     * the activity, the main thread, which is what lets the callback show dialogs. Returning false
     * also passes the message on to Handler.handleMessage.
     */
    private var mHandler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == MAIN_MSG_CARD_INFO || msg.what == MAIN_MSG_CARD_INFO_QUECTEL) {
            val cardInfo = msg.obj as JSONObject

            try {
                val format = SimpleDateFormat("yyyy-MM-dd")
                val dateNow = format.format(Date())
                val endDate: String

                // The message code chooses which JSON key holds the end date.
                if (msg.what == MAIN_MSG_CARD_INFO) {
                    endDate = cardInfo.getString("charging_end_date")
                } else {
                    endDate = cardInfo.getString("expiryDate")
                }

                // Parsing and then re-formatting puts the end date into fixed-width, zero-padded
                // yyyy-MM-dd form. In that form, plain string order matches date order, which the
                // comparisons below rely on.
                val newEndDate = format.parse(endDate).time
                val date = Date()
                date.time = newEndDate
                val curDate = format.format(date)

                // An end date of today or earlier counts as used up.
                if (curDate <= dateNow) {
                    expireDialog.show()
                } else {
                    val endDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    val endDateMs = endDateFormat.parse(endDate).time
                    // 86400000 ms is one day, so this steps back 30 days (2,592,000,000 ms). If
                    // the end date is 20 days away, that point lies 10 days in the past and the
                    // warning shows. At 40 days away it lies 10 days ahead and nothing is shown.
                    val endDateLeft1Month = endDateMs - 86400000L * 30
                    val date1 = Date()
                    date1.time = endDateLeft1Month
                    val curDateLeft1Month = endDateFormat.format(date1)

                    if (curDateLeft1Month <= dateNow) {
                        expireWarnDialog.show()
                    }
                }
            } catch (e: Exception) {
                // A missing key or an unparseable date only prints the stack trace, and no dialog
                // is shown.
                e.printStackTrace()
            }
        }

        return@Callback false
    })

    /**
     * Switches the bind button to unbind mode: it shows the stored id and asks through
     * unbindDialog before leaving. Setting a new click listener replaces the old one, so only the
     * current mode's action runs.
     */
    private fun bindInit() {
        val text1: TextView = findViewById(R.id.tv_device_id)
        text1.text = bindDevice
        val text: TextView = findViewById(R.id.tv_device_btn_name)
        text.text = resources.getString(R.string.main_tool_unbind_btn_name)
        val mainBindBtn: LinearLayout = findViewById(R.id.ll_main_tool_bind_btn)
        mainBindBtn.setOnClickListener {
            unbindDialog.show()
        }
    }

    /**
     * The opposite of bindInit: it clears the shown id and sends the button straight to
     * RecDeviceActivity without a dialog.
     */
    private fun unbindInit() {
        val text1: TextView = findViewById(R.id.tv_device_id)
        text1.text = ""
        val text: TextView = findViewById(R.id.tv_device_btn_name)
        text.text = resources.getString(R.string.main_tool_bind_btn_name)
        val mainBindBtn: LinearLayout = findViewById(R.id.ll_main_tool_bind_btn)
        mainBindBtn.setOnClickListener {
            startActivity(Intent(this@MainActivity, RecDeviceActivity::class.java))
        }
    }

    /**
     * 判断是否拥有监听通知权限
     */
    private fun isEnabled(): Boolean {
        // The secure setting holds colon-separated, flattened component names of enabled
        // listeners. Any entry whose package is this app's counts, whatever its class. An empty or
        // null setting returns false.
        val pkgName = packageName
        val flat = Settings.Secure.getString(contentResolver, "enabled_notification_listeners")
        if (!TextUtils.isEmpty(flat)) {
            val names = flat.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // 判断列表是否存在本应用
            for (name in names) {
                val cn = ComponentName.unflattenFromString(name)
                if (cn != null && TextUtils.equals(pkgName, cn.packageName)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 监听服务是否在运行
     */
    fun isMonitorRunning(): Boolean {
        // Only an instance matching both the component and this process's pid counts as running.
        // The loop scans every entry rather than stopping at the first match.
        val componentName = ComponentName(this, NotificationMonitorService::class.java)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningService = activityManager.getRunningServices(Integer.MAX_VALUE)
        var flag = false
        for (service in runningService) {
            if (service.service == componentName) {
                if (service.pid == Process.myPid()) {
                    flag = true
                }
            }
        }
        return flag
    }

    /**
     * 监听服务守护进程是否在运行
     */
    fun isCollectorMonitorRunning(): Boolean {
        // Same test as isMonitorRunning, applied to NotificationCollectorMonitorService.
        val componentName = ComponentName(this, NotificationCollectorMonitorService::class.java)
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningService = activityManager.getRunningServices(Integer.MAX_VALUE)
        var flag = false
        for (service in runningService) {
            if (service.service == componentName) {
                if (service.pid == Process.myPid()) {
                    flag = true
                }
            }
        }
        return flag
    }

    /**
     * Falls back to the component toggle only when the pid-matched check finds no running
     * instance.
     */
    fun ensureMonitorRunning() {
        if (!isMonitorRunning()) {
            toggleNotificationMonitorService()
        }
    }

    fun ensureCollectorMonitorRunning() {
        if (!isCollectorMonitorRunning()) {
            toggleNotificationCollectMonitorService()
        }
    }

    /**
     * 通过开关设置服务
     */
    private fun toggleNotificationMonitorService() {
        // Disables and then re-enables the service component, so it always ends enabled.
        // DONT_KILL_APP stops either state change from killing this process.
        Log.e("toggleMonitor", "toggleNotificationMonitorService")
        val thisComponent = ComponentName(this, NotificationMonitorService::class.java)
        val pm = packageManager
        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * Same disable-then-enable sequence as toggleNotificationMonitorService, for the collector
     * service component.
     */
    private fun toggleNotificationCollectMonitorService() {
        val thisComponent = ComponentName(this, NotificationCollectorMonitorService::class.java)
        val pm = packageManager
        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP
        )
        pm.setComponentEnabledSetting(
            thisComponent,
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP
        )
    }

    /**
     * 启动通知监听服务
     */
    private fun startNotificationMonitorService() {
        // Below JELLY_BEAN_MR2 nothing is started, and a short toast is shown instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val intent = Intent(this, NotificationMonitorService::class.java)
            startService(intent)
        } else {
            Toast.makeText(this, "手机的系统不支持此功能", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 启动监听服务守护进程
     */
    private fun startNotificationCollectorMonitorService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val intent = Intent(this, NotificationCollectorMonitorService::class.java)
            startService(intent)
        } else {
            Toast.makeText(this, "手机的系统不支持此功能", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Undoes the EventBus registration and the wake lock taken in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        releaseWakeLock()
    }

    /**
     * Delivered on the main thread so the bind button views can be changed directly. Any other
     * event id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.id) {
            MessageEvent.BIND -> {
                // Refresh the snapshot first. bindInit then re-reads bindDevice, so it shows the
                // newly stored id.
                user = mUser
                bindInit()
            }
            MessageEvent.UN_BIND -> unbindInit()
        }
    }

    private var wakeLock: PowerManager.WakeLock? = null

    @SuppressLint("CheckResult")
    private fun requestPermissions() {
        // Each permission's result is emitted separately to MainActivityRequestPermissionsClosure.
        // The value returned by subscribe is not kept, which is why the CheckResult lint is
        // suppressed.
        RxPermissions(this)
            .requestEach(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_MULTICAST_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.CHANGE_WIFI_STATE
            )
            .subscribe(MainActivityRequestPermissionsClosure)
    }

    private fun acquireWakeLock() {
        // Only one lock is created per activity, so a second call while wakeLock is set does
        // nothing. acquire() without a timeout holds the lock until releaseWakeLock.
        if (null == wakeLock) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                javaClass.canonicalName
            )
            if (null != wakeLock) {
                wakeLock?.acquire()
            }
        }
    }

    private fun releaseWakeLock() {
        // The field is cleared only when the lock was held. An unheld lock object stays assigned.
        if (null != wakeLock && wakeLock!!.isHeld) {
            wakeLock!!.release()
            wakeLock = null
        }
    }

    private fun isSupportAutoSetting(): Boolean {
        val brand = Build.BRAND
        val androidVersion = Build.VERSION.SDK_INT
        var res = true

        // Returns false only for this one brand, matched case-insensitively, on releases below N.
        // Every other device counts as supported.
        if (brand.equals("VIVO", ignoreCase = true) && androidVersion < Build.VERSION_CODES.N) {
            res = false
        }

        return res
    }

    /**
     * A device counts as bound only when both the stored user id text and the stored device id are
     * non-empty.
     */
    private fun deviceBinded(): Boolean {
        val curUserId = mUser.user_id.toString()
        val curDevice = bindDevice

        if (curUserId == null || curUserId.isEmpty()) {
            return false
        }

        if (curDevice == null || curDevice.isEmpty()) {
            return false
        }

        return true
    }


    /**
     * Posts a fixed sample message for the current user, with platform 1, to
     * Contract.Api.UPLOAD_MSG. Without a bound device it only shows the bind_first toast. The
     * response is handled by MainActivitySendTestMsgClosure.
     */
    private fun sendTestMsg() {
        val curUserId = mUser.user_id.toString()

        if (!deviceBinded()) {
            Toast.makeText(this, resources.getString(R.string.bind_first), Toast.LENGTH_SHORT)
                .show()
            return
        }

        OkHttpUtils.post()
            .url(Contract.Api.UPLOAD_MSG)
            .addParams("user_id", curUserId)
            .addParams("platform", "1")
            .addParams("content", "微信收款到账88.88元")
            .build()
            .execute(MainActivitySendTestMsgClosure())
    }
}
