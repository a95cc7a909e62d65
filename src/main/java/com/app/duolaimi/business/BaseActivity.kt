/*
 * Base screen that paints the status bar black when created and offers a clipboard check. When the
 * check is enabled and the activity is not destroyed, non-blank clipboard text opens a
 * SearchDialog and the clipboard is then emptied.
 */
package com.app.duolaimi.business

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.dialog.SearchDialog
import com.jaeger.library.StatusBarUtil

abstract class BaseActivity : AppCompatActivity() {

    //是否检查剪切板 默认检查
    var checkClipBoard = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置 statusbar 颜色
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }


    fun checkClipBoard() {
        // 不检查剪切板 跳过
        if (!checkClipBoard) return

        // activity 销毁后不检查
        if (isDestroyed) return


        // 拉取剪切板的内容
        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE)
        // 判断系统服务的实例是否正确
        if (clipboardManager is ClipboardManager) {
            // 判断剪切板内容是否为空
            if (clipboardManager.text?.trim()?.isNotEmpty() == true) {
                //检查到剪切板内容 弹窗提示
                SearchDialog(this, clipboardManager.text?.toString()).show()

                // Emptying the clipboard after the dialog opens means the next check sees blank
                // text and does not show the same dialog again.
                clipboardManager.text = ""


            }
        }
    }

}
