package com.mibenix.thinkark.audiohelper.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Switch
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.model.AlarmClock

/**
 * 闹钟列表：显示时间，开关的改变通过监听器报告给页面
 */
class AlarmClockAdapter(context: Context, private val resourceId: Int, private val list: List<AlarmClock>) :
    ArrayAdapter<AlarmClock>(context, resourceId, list) {

    interface SetOnClickDialogListener {
        fun onClickDialogListener(position: Int, boolClick: Boolean)
    }

    private var listener: SetOnClickDialogListener? = null

    fun OnSetOnClickDialogListener(listener: SetOnClickDialogListener) {
        this.listener = listener
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(resourceId, parent, false)
        val alarmClock = list[position]
        view.findViewById<TextView>(R.id.alarm_time).text = String.format("%d:%02d", alarmClock.hour, alarmClock.minute)
        val switch = view.findViewById<Switch>(R.id.alarm_switch)
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = alarmClock.on
        switch.setOnCheckedChangeListener { _, isChecked -> listener?.onClickDialogListener(position, isChecked) }
        return view
    }
}
