/*
 * Shows a WeChat ID in a full-width dialog and copies it to the clipboard when the confirm button
 * is tapped, with a success toast. Copying leaves the dialog open, and taps outside are disabled,
 * so only the close icon dismisses it.
 */
package com.app.duolaimi.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.utils.ToastUtil

@SuppressLint("SetTextI18n")
class CopyWeChatDialog(context: Context, wx: String?) : Dialog(context, R.style.Theme_CustomDialog) {

    init {
        setContentView(R.layout.dialog_copy_wechat)
        window?.attributes?.also { attributes ->
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            window?.attributes = attributes
        }
        setCanceledOnTouchOutside(false)

        // A null wx shows up literally as null here, because Kotlin string templates render null
        // that way.
        findViewById<TextView>(R.id.tv_content).text = "微信号: $wx"
        findViewById<Button>(R.id.btn_commit).setOnClickListener {
            val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            clipboardManager?.text = wx
            ToastUtil.showToast("复制成功")
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

    }

}
