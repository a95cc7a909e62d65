/*
 * An empty PopupWindow subclass that only passes its context to the platform constructor.
 */
package com.app.duolaimi.dialog

import android.content.Context
import android.widget.PopupWindow

class LiveSelectPopwindow(context: Context) : PopupWindow(context)
