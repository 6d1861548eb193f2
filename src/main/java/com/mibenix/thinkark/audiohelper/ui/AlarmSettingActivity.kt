/*
 * Shows and edits a list of alarm times backed by one persisted Alarm whose items are fixed slots.
 * initAlarmClock copies the stored Alarm into alarm and builds alarmClockList from its valid
 * slots. Each edit changes alarm in place, assigns it back to mAlarm to persist it, and mirrors
 * the change in alarmClockList. Adding fills the first unused slot. Deleting pushes the slot to
 * the end, so valid slots stay packed at the front and a list position equals a slot index.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.adapter.AlarmClockAdapter
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.base.Contract
import com.mibenix.thinkark.audiohelper.delegate.Preference
import com.mibenix.thinkark.audiohelper.model.Alarm
import com.mibenix.thinkark.audiohelper.model.AlarmClock
import com.mibenix.thinkark.audiohelper.model.AlarmItem

class AlarmSettingActivity(private val layoutResourceId: Int = R.layout.activity_alarm_setting) :BaseActivity()
{

    override fun getLayoutResourceId(): Int = layoutResourceId
    /**
     * Reads and writes go through the Preference delegate under Contract.Setting.ALARM, with
     * Alarm() as the default, so assigning this property is what persists changes.
     */
    private var mAlarm:Alarm by Preference(this,Contract.Setting.ALARM, Alarm())
    /**
     * Holds one entry per valid slot, in slot order; every handler below uses a list position
     * directly as an index into alarm.items.
     */
    private val alarmClockList = ArrayList<AlarmClock>()
    /**
     * Working copy loaded once in initAlarmClock; handlers mutate it and then reassign mAlarm,
     * since mutating alone is not written back.
     */
    private lateinit var alarm:Alarm
    lateinit var dialog:QMUIDialog
    private lateinit var adapter:AlarmClockAdapter

    override fun initParams(arguments: Bundle?) {
        initAlarmClock()
    }

    override fun initView(rootView:View){
        initTitle(resources.getString(R.string.alarm_setting_title))
        toolbar.addRightTextButton(resources.getString(R.string.add_alarm), R.id.btn_add_alarm).setOnClickListener (object:View.OnClickListener{
            override fun onClick(view: View) {
                //第一个未使用的闹钟位置，全部已使用时等于闹钟总数
                var i = alarm.items.size
                // Example: slots 0–2 valid and slot 3 unused gives i = 3; if every slot is valid,
                // i stays at items.size and the limit dialog is shown instead.
                for(j in alarm.items.indices){
                    if (!alarm.items[j].valid){
                        i = j
                        break
                    }
                }

                if(i<alarm.items.size){
                    TimePickerDialog(this@AlarmSettingActivity,AlertDialog.THEME_HOLO_LIGHT,
                        object:TimePickerDialog.OnTimeSetListener{
                            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                                Log.i("onTimeSet","-----onTimeSet")
                                // Because all slots before i are valid, appending to
                                // alarmClockList puts the new entry at position i, keeping list
                                // and slots aligned.
                                alarm.items[i].valid = true
                                alarm.items[i].hour = hourOfDay
                                alarm.items[i].minute = minute
                                alarm.items[i].on = true
                                mAlarm = alarm
                                val alarmClock:AlarmClock = AlarmClock(alarm.items[i].hour,alarm.items[i].minute,alarm.items[i].on)
                                alarmClockList.add(alarmClock)
                                adapter.notifyDataSetChanged()
                            }
                        },0,0,true).show()
                }
                else {
                    // dialog is assigned later in initView, but this runs only on a click after
                    // initView has finished, so the lateinit is already set.
                    dialog.show()
                }
            }
        })
        initBack()

        dialog = QMUIDialog.MessageDialogBuilder(this@AlarmSettingActivity)
            .setTitle("提示")
            .setMessage("最多设置10个闹钟!")
            .addAction("确定",object :QMUIDialogAction.ActionListener{
                override fun onClick(dialog: QMUIDialog?, index: Int) {
                    dialog!!.dismiss()
                }

            })
            .create(R.style.QMUI_Dialog)

        adapter = AlarmClockAdapter(this@AlarmSettingActivity,R.layout.alarm_clock_item,alarmClockList)
        adapter.OnSetOnClickDialogListener(object:AlarmClockAdapter.SetOnClickDialogListener{
            override fun onClickDialogListener(position: Int, boolClick: Boolean) {
                // Updates both the persisted slot and the list entry so a later rebind of the row
                // shows the same switch state.
                alarm.items[position].on = boolClick
                mAlarm = alarm
                alarmClockList[position].on = boolClick
            }
        })
        val listView = findViewById<ListView>(R.id.lv_alarm_clock)
        listView.adapter = adapter

        // The row's time text is updated directly rather than through notifyDataSetChanged;
        // "%d:%02d" renders 7 and 5 as "7:05".
        findViewById<ListView>(R.id.lv_alarm_clock).setOnItemClickListener{ adapterView: AdapterView<*>, view: View, i: Int, l: Long ->
            var alarmClock = alarmClockList[i]
            var rl = view as RelativeLayout
            TimePickerDialog(this@AlarmSettingActivity,AlertDialog.THEME_HOLO_LIGHT,
                object: TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                        Log.i("onTimeSet","-----onTimeSet")
                        alarm.items[i].hour = hourOfDay
                        alarm.items[i].minute = minute
                        mAlarm = alarm
                        rl.findViewById<TextView>(R.id.alarm_time).text = String.format("%d:%02d",hourOfDay,minute)
                        alarmClock.hour = hourOfDay
                        alarmClock.minute = minute
                    }
                },alarmClock.hour,alarmClock.minute,true).show()
        }


        findViewById<ListView>(R.id.lv_alarm_clock).setOnItemLongClickListener{ adapterView: AdapterView<*>?,
                                                                                view: View?,
                                                                                pos: Int, l: Long ->
            val    alarmClock = alarmClockList[pos]
            // lateinit lets the action listeners refer to the dialog that is still being built.
            lateinit var  deleteDialog : QMUIDialog
            val deleteMessage = String.format("确定删除闹钟：%d:%02d ？",alarmClock.hour,alarmClock.minute)
            deleteDialog = QMUIDialog.MessageDialogBuilder(this@AlarmSettingActivity)
                .setTitle("删除闹钟")
                .setMessage(deleteMessage)
                .addAction("取消",object:QMUIDialogAction.ActionListener{
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        deleteDialog.dismiss()
                    }

                })
                .addAction("确定",object:QMUIDialogAction.ActionListener{
                    override fun onClick(dialog: QMUIDialog?, index: Int) {
                        deleteDialog.dismiss()
                        // Marking the slot invalid only takes effect for display once the swaps
                        // below move it past every valid slot.
                        alarm.items[pos].valid = false
                        //重要:就是当删除闹钟后，会将删除的位置后面的闹钟往前面补充，这样才能使闹钟的显示正确，不漏显示!
                        for(j in alarm.items.indices){
                            if(j>=pos && j<alarm.items.size-1){
                                val item:AlarmItem = alarm.items[j]
                                alarm.items[j]=alarm.items[j+1]
                                alarm.items[j+1]=item
                            }
                        }

                        mAlarm = alarm
                        // Removing at pos shifts later entries down, matching the slot shift
                        // above.
                        alarmClockList.removeAt(pos)
                        adapter.notifyDataSetChanged()
                    }
                })
                .create(R.style.QMUI_Dialog)
            deleteDialog.show()

            //点击弹出删除闹钟对话框
            true
        }
    }

    /**
     * Runs from initParams and must finish before any handler in initView touches alarm or
     * alarmClockList.
     */
    private fun initAlarmClock(){
        alarm = mAlarm
        for(item in alarm.items){
            if(item.valid){
                val alarmClock = AlarmClock(item.hour,item.minute,item.on)
                alarmClockList.add(alarmClock)
            }
        }
    }
}
