/*
 * Shows a titled screen with a back control and one button, and the button hands this activity to
 * MobileInfoUtils.jumpStartInterface. The title is read from string resources, and initParams
 * ignores its arguments.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity
import com.mibenix.thinkark.audiohelper.utils.MobileInfoUtils

class StartupInfoActivity(private val layoutResourceId: Int = R.layout.activity_startup_info) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId


    override fun initView(rootView: View) {
        val title = resources.getString(R.string.startup_info_title)

        initTitle(title)
        initBack()

        // The view is looked up by id after the layout exists; a missing id would throw here.
        findViewById<QMUIRoundButton>(R.id.btn_start_startup_setting).setOnClickListener {
            MobileInfoUtils.jumpStartInterface(this)
        }
    }


    override fun initParams(arguments: Bundle?) {
        // required method
    }


}
