/*
 * Shows or hides the soft keyboard for a view through the application-wide InputMethodManager. The
 * context parameter is never read, and hiding uses the view's window token.
 */
package com.app.duolaimi.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.app.duolaimi.business.MyApplication

/**
 * 显示软键盘
 */
fun showKeyboard(context: Context, view: View) {
    val inputManager: InputMethodManager = MyApplication.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

/**
 * 隐藏软件盘
 */
fun hideKeyboard(context: Context, view: View) {
    val inputMethodManager: InputMethodManager = MyApplication.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}
