/*
 * Declares a dialog that adds nothing beyond the custom dialog theme.
 */
package com.app.duolaimi.dialog

import android.app.Dialog
import android.content.Context
import com.app.duolaimi.R

class UserProxyDialog(context: Context) : Dialog(context, R.style.Theme_CustomDialog) {

}
