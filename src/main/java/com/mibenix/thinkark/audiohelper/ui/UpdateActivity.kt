package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

/** 版本更新：显示本地版本、最新版本和更新内容 */
class UpdateActivity(private val layoutResourceId: Int = R.layout.activity_text) : BaseActivity() {

    private var localVersion: String? = null
    private var verName: String? = null
    private var verContent: String? = null

    override fun getLayoutResourceId(): Int = layoutResourceId

    override fun initParams(arguments: Bundle?) {
        localVersion = arguments?.getString("local_version")
        verName = arguments?.getString("ver_name")
        verContent = arguments?.getString("ver_content")
    }

    override fun initView(rootView: View) {
        initTitle(resources.getString(R.string.update_title))
        initBack()
        findViewById<TextView>(R.id.tv_content).text = resources.getString(R.string.update_content, localVersion, verName, verContent)
    }
}
