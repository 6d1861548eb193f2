package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

/** 只有标题和一段文字的页面：文字由 content 按调用方传入的参数给出 */
abstract class TextActivity(private val titleId: Int) : BaseActivity() {

    private var arguments: Bundle? = null

    override fun getLayoutResourceId(): Int = R.layout.activity_text

    override fun initParams(arguments: Bundle?) {
        this.arguments = arguments
    }

    override fun initView(rootView: View) {
        initTitle(resources.getString(titleId))
        initBack()
        findViewById<TextView>(R.id.tv_content).text = content(arguments)
    }

    abstract fun content(arguments: Bundle?): String
}
