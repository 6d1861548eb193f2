/*
 * Shows a screen with one button that opens the system accessibility settings, or the general
 * settings screen if that launch throws, and then closes this activity. The layout id comes from
 * the constructor default and is handed back to BaseActivity through getLayoutResourceId.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

class AutoSettingActivity(private val layoutResourceId: Int = R.layout.activity_auto_setting): BaseActivity() {
    override fun initParams(arguments: Bundle?) {
    }

    override fun initView(rootView: View) {
        initTitle("自动设置")
        initBack()

        findViewById<QMUIRoundButton>(R.id.btn_start_auto_setting).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Open accessibility settings, falling back to the general settings screen
                try {

                    val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    startActivity(intent)

                } catch (e: Exception) {

                    val intent = Intent(Settings.ACTION_SETTINGS)
                    startActivity(intent)

                }
                // Runs after either launch, so going back from the settings screen does not return
                // to this one.
                finish()
            }

        })
    }

    /**
     * Gives BaseActivity the layout passed to the constructor, which defaults to the auto-setting
     * layout.
     */
    override fun getLayoutResourceId():Int {
        return layoutResourceId
    }
}
