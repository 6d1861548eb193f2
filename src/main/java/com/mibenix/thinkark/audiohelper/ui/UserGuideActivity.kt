package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import com.mibenix.thinkark.audiohelper.R

/** 使用指南 */
class UserGuideActivity : TextActivity(R.string.user_guide_title) {
    override fun content(arguments: Bundle?): String = resources.getString(R.string.user_guide_content)
}
