/*
 * Hosts a RongCloud conversation screen. It sets the toolbar title from the launching intent's
 * data URI and places a ConversationFragment into the container.
 */
package com.app.duolaimi.business.im

import android.os.Bundle
import com.app.duolaimi.R
import com.app.duolaimi.business.BaseActivity
import com.app.duolaimi.view.ToolBarView
import io.rong.imkit.fragment.ConversationFragment

class RongChatActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rong_chat)
        val toolBar = findViewById<ToolBarView>(R.id.tool_bar)
        // The title comes from the "title" query parameter. When the intent has no data URI, null
        // is passed.
        toolBar.setTitle(intent.data?.getQueryParameter("title"))
        val fragment = ConversationFragment()
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.container, fragment)
            commit()
        }
    }
}
