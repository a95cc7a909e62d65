/*
 * Builds red, clickable spans for the agreement text and puts them on a TextView. Each function
 * covers a range with a ForegroundColorSpan and a ClickableSpan whose updateDrawState repeats the
 * colour and drops the underline. It then makes the touch highlight transparent, sets the text and
 * attaches LinkMovementMethod, without which the ClickableSpans would never receive taps. A null
 * receiver is allowed: the spans are still built, but nothing is applied.
 */
package com.app.duolaimi.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.app.duolaimi.R
import com.app.duolaimi.business.MyApplication

/**
 * FileName：_View
 * Description：View的工具扩展方法
 */

/**
 * 设置用户协议相关的内容
 */
fun TextView?.setUserProxy(
    clickProtocol:() -> Unit,
    clickPrivacy: () -> Unit){

    // Span offsets come from indexOf on this literal, so both bracketed titles must stay in it; if
    // one were missing, indexOf would give -1 and setSpan would reject the range. Here 《用户协议》
    // starts at 6 and is 6 characters long, covering 6 until 12, and 《隐私政策》 covers 13 until 19.
    val text="已同意哆来米《用户协议》及《隐私政策》"
    val protocolText = "《用户协议》"
    val privacyText = "《隐私政策》"
    val spannableString = SpannableString(text)
    spannableString.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(
            MyApplication.application,R.color.redMainColor)),
        text.indexOf(protocolText),(text.indexOf(protocolText)+protocolText.length),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)

    //点击事件
    spannableString.setSpan(object :ClickableSpan(){
        override fun onClick(widget: View) {
            clickProtocol()
        }

        // super sets the link colour and an underline; both are then overridden, so the link shows
        // in the main red with no underline.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(MyApplication.application,R.color.redMainColor)
            ds.isUnderlineText = false
        }

    },
        text.indexOf(protocolText),(text.indexOf(protocolText)+protocolText.length),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)

    // Same treatment for the privacy title, in its own range; the two ranges do not overlap, so
    // each tap reaches only one callback.
    spannableString.setSpan(
        ForegroundColorSpan(ContextCompat.getColor(
            MyApplication.application,R.color.redMainColor)),
        text.indexOf(privacyText),(text.indexOf(privacyText)+privacyText.length),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    //点击事件
    spannableString.setSpan(object :ClickableSpan(){
        override fun onClick(widget: View) {
            clickPrivacy()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(MyApplication.application,R.color.redMainColor)
            ds.isUnderlineText = false
        }

    },
        text.indexOf(privacyText),(text.indexOf(privacyText)+privacyText.length),
        Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    //设置无背景颜色，系统会自动添加点击时TextView的背景色，而实际上需要在点击时无背景色反馈
    this?.highlightColor = ContextCompat.getColor(
        MyApplication.application,R.color.transparent)
    this?.text = spannableString
    //使链接可点击
    this?.movementMethod=LinkMovementMethod()
}

/**
 * 设置用户协议文本
 */
fun TextView?.setUserProtocolText() {
    // Offset 8 is fixed, so everything from index 8 to the end of the string resource is coloured
    // and clickable; the resource must keep at least 8 characters, with its link part starting
    // there.
    val text = MyApplication.application.getString(R.string.string_key6)
    val spannableString = SpannableString(text)


    spannableString.setSpan(
        ForegroundColorSpan(
            ContextCompat.getColor(
                MyApplication.application, R.color.redMainColor
            )
        ), 8, text.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )

    spannableString.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The tap does nothing unless the application's userProtocol has non-empty
                // content; its content and title are then passed to routeToH5.
                if (MyApplication.application.userProtocol?.content?.isNotEmpty() == true){
                    // 跳转内部页
                    widget.context.routeToH5(htmlContent = MyApplication.application.userProtocol?.content,
                        title = MyApplication.application.userProtocol?.title)
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(MyApplication.application, R.color.redMainColor)
                ds.isUnderlineText = false
            }
        },
        8, text.length,
        Spannable.SPAN_INCLUSIVE_INCLUSIVE
    )


    //设置无背景颜色，系统会自动添加点击时TextView的背景色，而实际上需要在点击时无背景色反馈
    this?.highlightColor = ContextCompat.getColor(
        MyApplication.application,R.color.transparent)

    //设置文本
    this?.text = spannableString
    //使链接可点击
    this?.movementMethod=LinkMovementMethod()
}
