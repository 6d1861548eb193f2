package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

/** 使用指南 */
class UserGuideActivity(private val layoutResourceId: Int = R.layout.activity_text) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId

    override fun initParams(arguments: Bundle?) {

    }

    override fun initView(rootView: View) {
        initTitle(resources.getString(R.string.user_guide_title))
        initBack()
        findViewById<TextView>(R.id.tv_content).text = resources.getString(R.string.user_guide_content)
    }
}
