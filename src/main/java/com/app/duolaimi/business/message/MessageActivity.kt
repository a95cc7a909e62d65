/*
 * Message screen opened from the "me" tab: a toolbar titled for system messages above a container
 * holding SystemMessageFragment, which loads and pages the messages itself.
 */
package com.app.duolaimi.business.message

import android.os.Bundle
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import kotlinx.android.synthetic.main.activity_message.*

/**
 * 消息
 */
class MessageActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        tool_bar.setTitle("系统消息")
        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.container, SystemMessageFragment())
                commit()
            }
        }
    }
}
