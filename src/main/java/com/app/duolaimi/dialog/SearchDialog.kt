/*
 * Shows copied text as a search keyword and lets the user pick a platform row before opening
 * SearchResultActivity with both. Each row tap records a platform code in position and highlights
 * its own label while greying the other two. The search button passes position and the keyword as
 * extras and closes the dialog.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.business.search.SearchResultActivity

/**
 * 搜索sdialog
 *
 */
class SearchDialog(context: Context, content: String?) : Dialog(context, R.style.Theme_CustomDialog){
    /**
     * Platform code sent as the position extra: "0" for ll_taobao, "1" for ll_jd, "2" for ll_pdd;
     * it stays null until a row is tapped and is then passed as null.
     */
    private var position: String?=null
    init {
        setContentView(R.layout.dialog_search_clipper)
        val dialogWindow = this.window
        val wlp = dialogWindow?.attributes
        wlp?.width = WindowManager.LayoutParams.MATCH_PARENT
        wlp?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialogWindow?.attributes = wlp
        // Outside touches do not close the dialog; only search or the close icon do.
        setCanceledOnTouchOutside(false)
        findViewById<LinearLayout>(R.id.ll_taobao).setOnClickListener {
            position="0"
            // Each handler repaints all three labels so that exactly one shows textMainColor;
            // before the first tap the labels keep the layout's colors.
            findViewById<TextView>(R.id.tv_taobao).setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            findViewById<TextView>(R.id.tv_pdd).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            findViewById<TextView>(R.id.tv_jd).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
        }
        findViewById<LinearLayout>(R.id.ll_pdd).setOnClickListener {
            position="2"
            findViewById<TextView>(R.id.tv_taobao).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            findViewById<TextView>(R.id.tv_pdd).setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            findViewById<TextView>(R.id.tv_jd).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
        }
        findViewById<LinearLayout>(R.id.ll_jd).setOnClickListener {
            position="1"
            findViewById<TextView>(R.id.tv_taobao).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            findViewById<TextView>(R.id.tv_pdd).setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            findViewById<TextView>(R.id.tv_jd).setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
        }
        findViewById<TextView>(R.id.tv_content).apply {
            text=content
        }
        findViewById<TextView>(R.id.tv_search).setOnClickListener {
            // Starts the result screen before dismissing; keyword is the same content shown in
            // tv_content, so it is null when the dialog was given null.
            context.startActivity(Intent(context,SearchResultActivity::class.java)
                .apply {
                    putExtra("position",position)
                    putExtra("keyword",content)
                })
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
    }

}
