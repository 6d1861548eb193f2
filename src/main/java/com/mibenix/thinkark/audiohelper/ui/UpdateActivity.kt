package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import com.mibenix.thinkark.audiohelper.R

/** 版本更新：显示本地版本、最新版本和更新内容 */
class UpdateActivity : TextActivity(R.string.update_title) {
    override fun content(arguments: Bundle?): String = resources.getString(R.string.update_content,
        arguments?.getString("local_version"), arguments?.getString("ver_name"), arguments?.getString("ver_content"))
}
