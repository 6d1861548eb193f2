package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import com.mibenix.thinkark.audiohelper.R

/** 隐私政策，extra type 为 0 */
class UserPrivacyActivity : TextActivity(R.string.privacy_title) {
    override fun content(arguments: Bundle?): String = resources.getString(R.string.privacy_content)
}
