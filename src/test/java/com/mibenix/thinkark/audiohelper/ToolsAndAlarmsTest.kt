/*
 * Exercises MainActivity's tool rows, the screens they open, the alarm list of
 * AlarmSettingActivity, and the JSON mapping of response models. Rows that open system settings
 * are checked by the action and data of the intent they start. Rows for screens inside the app are
 * built from that intent and must show some text longer than 20 characters. Rows that need a
 * device must, with nothing bound, show a dialog containing 未绑定设备. Alarm tests add and edit times
 * through the TimePickerDialog, then build a new activity to check what was kept.
 */
package com.mibenix.thinkark.audiohelper

import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.os.Build
import android.provider.Settings
import android.view.View
import android.widget.ListView
import android.widget.Switch
import com.mibenix.thinkark.audiohelper.http.JsonGenericsSerializator
import com.mibenix.thinkark.audiohelper.model.BaseRequest
import com.mibenix.thinkark.audiohelper.model.User
import com.mibenix.thinkark.audiohelper.ui.AlarmSettingActivity
import com.mibenix.thinkark.audiohelper.ui.AutoSettingActivity
import com.mibenix.thinkark.audiohelper.ui.MainActivity
import com.mibenix.thinkark.audiohelper.ui.QuestionListActivity
import com.mibenix.thinkark.audiohelper.ui.StartupInfoActivity
import com.mibenix.thinkark.audiohelper.ui.UserGuideActivity
import com.mibenix.thinkark.audiohelper.ui.UserPrivacyActivity
import com.mibenix.thinkark.audiohelper.ui.WeatherReportActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ToolsAndAlarmsTest {

    /**
     * generateSequence drains every intent started so far, stopping at null, and keeps the last
     * one whose action is not a permission request. last throws if none is left, which fails the
     * test.
     */
    private fun nextStarted(activity: android.app.Activity) =
        generateSequence { shadowOf(activity).nextStartedActivity }.last { it.action != "android.content.pm.action.REQUEST_PERMISSIONS" }

    @Test
    fun toolRowsOpenTheirScreensAndBoundRowsAskToBind() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setup must leave a dialog showing, otherwise getLatestDialog gives null and this line
        // throws. It is closed before any row is clicked.
        ShadowDialog.getLatestDialog().dismiss()
        main.ll_main_tool_notification_right.performClick()
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", nextStarted(main).action)
        // Each row opens the app-details page for one package, given as package:<name> in the
        // intent data. The first row points at this app itself.
        for ((row, pkg) in listOf(main.ll_main_tool_app_manage to main.packageName,
                main.ll_main_tool_wechat_setting to "com.tencent.mm", main.ll_main_tool_alipay_setting to "com.eg.android.AlipayGphone")) {
            row.performClick()
            val intent = nextStarted(main)
            assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.action)
            assertEquals("package:$pkg", intent.dataString)
        }
        for ((row, screen) in listOf(main.ll_main_tool_auto_setting to AutoSettingActivity::class.java,
                main.ll_main_tool_question_list to QuestionListActivity::class.java,
                main.ll_main_tool_user_guide to UserGuideActivity::class.java,
                main.ll_main_tool_privacy to UserPrivacyActivity::class.java)) {
            row.performClick()
            // Building from the started intent gives each screen the same extras the row passed.
            val screenActivity = Robolectric.buildActivity(screen, nextStarted(main)).setup().get()
            // Any TextView longer than 20 characters is taken as the screen's body text having
            // been set.
            assertTrue(texts(screenActivity.window.decorView).any { it.length > 20 })
        }
        // Nothing is bound in this test, so each of these five rows opens the dialog instead of a
        // screen. Clicking 取消 closes it before the next row.
        for (row in listOf(main.ll_main_tool_led_setting, main.ll_main_tool_alarm_setting, main.ll_main_tool_time_keeper,
                main.ll_main_tool_weather, main.ll_main_tool_recharge)) {
            row.performClick()
            assertTrue(dialogTexts().contains("未绑定设备"))
            clickDialog("取消")
        }
        // With the default BRAND and no manager activity registered, this row stays hidden.
        // startupRowShowsWhereTheMakersManagerExistsAndOpensIt covers the visible case.
        assertEquals(View.GONE, main.ll_main_tool_app_startup_manage.visibility)
    }

    @Test
    fun weatherRowOpensWhenBound() {
        val server = startServer()
        // The finally block stops the server even when binding or the start check fails, because
        // this class has no @After.
        try {
            bindThroughApp(server, "BT-WIFI888_00AA")
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            main.ll_main_tool_weather.performClick()
            // startedBy fails on timeout if WeatherReportActivity is never started. Passing
            // setup() is the rest of the check.
            Robolectric.buildActivity(WeatherReportActivity::class.java, startedBy(main, WeatherReportActivity::class.java)).setup()
        } finally {
            server.stop()
        }
    }

    @Test
    fun startupRowShowsWhereTheMakersManagerExistsAndOpensIt() {
        // BRAND is a static final field, so it is set by reflection before MainActivity is built.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Xiaomi")
        val manager = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().packageManager)
            .addActivityIfNotPresent(manager)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.ll_main_tool_app_startup_manage.visibility)
        main.ll_main_tool_app_startup_manage.performClick()
        val info = Robolectric.buildActivity(StartupInfoActivity::class.java, nextStarted(main)).setup().get()
        info.findViewById<View>(R.id.btn_start_startup_setting).performClick()
        // The button must start exactly the component registered above.
        assertEquals(manager, shadowOf(info).nextStartedActivity.component)
    }

    @Test
    fun autoSettingOpensAccessibilitySettingsAndCloses() {
        val activity = Robolectric.buildActivity(AutoSettingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btn_start_auto_setting).performClick()
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // One click both opens accessibility settings and finishes the activity.
        assertTrue(activity.isFinishing)
    }

    private fun alarms() = Robolectric.buildActivity(AlarmSettingActivity::class.java).setup().get()

    private fun times(activity: AlarmSettingActivity): List<String> {
        val list = activity.findViewById<ListView>(R.id.lv_alarm_clock)
        // populateItems makes the list create its child rows from the adapter so their views can
        // be read.
        shadowOf(list).populateItems()
        // The first text in each row is its time: hour without padding and two-digit minutes, e.g.
        // 7:30 and 12:05.
        return (0 until list.childCount).map { texts(list.getChildAt(it))[0] }
    }

    private fun pickTime(hour: Int, minute: Int) {
        // This relies on the last click having opened a TimePickerDialog. The cast fails
        // otherwise.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        // Clicking the positive button goes through the dialog's own path, as a user confirming
        // would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun add(activity: AlarmSettingActivity, hour: Int, minute: Int) {
        activity.findViewById<View>(R.id.btn_add_alarm).performClick()
        pickTime(hour, minute)
    }

    @Test
    fun alarmsAreAddedEditedSwitchedDeletedAndKept() {
        var activity = alarms()
        add(activity, 7, 30)
        add(activity, 12, 5)
        add(activity, 18, 0)
        assertEquals(listOf("7:30", "12:05", "18:00"), times(activity))

        val list = activity.findViewById<ListView>(R.id.lv_alarm_clock)
        // Clicking row 1 (12:05) opens the picker for that alarm, which is changed to 13:15.
        list.performItemClick(list.getChildAt(1), 1, 1)
        pickTime(13, 15)
        // Row 2 (18:00) starts switched on, and this click turns it off.
        list.getChildAt(2).findViewById<Switch>(R.id.alarm_switch).performClick()
        // Long-clicking row 0 (7:30) asks to delete it, and 确定 confirms.
        list.getChildAt(0).performLongClick()
        clickDialog("确定")

        // A new activity has to read the alarms back from what was saved: 13:15 on and 18:00 off.
        activity = alarms()
        assertEquals(listOf("13:15", "18:00"), times(activity))
        val restored = activity.findViewById<ListView>(R.id.lv_alarm_clock)
        assertEquals(listOf(true, false), (0..1).map { restored.getChildAt(it).findViewById<Switch>(R.id.alarm_switch).isChecked })
    }

    @Test
    fun eleventhAlarmIsRefused() {
        val activity = alarms()
        // Ten alarms at 0:00 through 9:00 reach the limit, so the eleventh click opens a message
        // dialog instead of the picker.
        repeat(10) { add(activity, it, 0) }
        activity.findViewById<View>(R.id.btn_add_alarm).performClick()
        assertTrue(dialogTexts().contains("最多设置10个闹钟!"))
        // The count stays at ten after the refusal.
        assertEquals(10, times(activity).size)
    }

    @Test
    fun jsonResponseMapsOntoModels() {
        val json = JsonGenericsSerializator()
        // device_id is mapped but not asserted. Only user_id and mobile are checked.
        val user = json.transform("""{"user_id":7,"mobile":"13800000000","device_id":3}""", User::class.java)
        assertEquals(7, user.user_id)
        assertEquals("13800000000", user.mobile)
        // A body with code 400 and null data still maps its message, and isSuccess is false.
        val request = json.transform("""{"code":400,"message":"未绑定设备","data":null}""", BaseRequest::class.java)
        assertEquals("未绑定设备", request.message)
        assertTrue(!request.isSuccess)
    }
}
