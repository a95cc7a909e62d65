/*
 * Shows sign-in rules text in a full-width dialog sized to its content, which closes when the user
 * taps outside it.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import android.view.WindowManager
import android.widget.TextView
import com.app.duolaimi.R

/**
 * 签到规则dialog
 *
 */
class SignRuleDialog(context: Context, rule: String?) : Dialog(context, R.style.Theme_CustomDialog) {
    init {
        setContentView(R.layout.dialog_sign_rule)
        val dialogWindow = this.window
        val wlp = dialogWindow?.attributes
        wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = wlp
        setCanceledOnTouchOutside(true)
        // A null rule leaves the text view empty.
        findViewById<TextView>(R.id.tv_rule)?.apply {
            text=rule
        }
    }
}
