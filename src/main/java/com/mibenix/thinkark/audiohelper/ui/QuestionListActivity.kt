/*
 * Shows the activity_question_list layout with the question_list_title string as its title and a
 * back control; it reads no launch parameters.
 */
package com.mibenix.thinkark.audiohelper.ui

import android.os.Bundle
import android.view.View
import com.mibenix.thinkark.audiohelper.R
import com.mibenix.thinkark.audiohelper.base.BaseActivity

class QuestionListActivity(private val layoutResourceId: Int = R.layout.activity_question_list) : BaseActivity() {

    override fun getLayoutResourceId(): Int = layoutResourceId
    override fun initView(rootView: View) {
        val title = resources.getString(R.string.question_list_title)
        initTitle(title)
        initBack()
    }

    override fun initParams(arguments: Bundle?) {
    }
}
