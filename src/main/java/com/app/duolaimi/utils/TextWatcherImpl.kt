/*
 * Gives empty bodies for all three TextWatcher callbacks, so a subclass overrides only the ones it
 * needs; being abstract, it is only used through subclasses.
 */
package com.app.duolaimi.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * FileName：TextWatcherImpl
 * Description：TextWatcher的实现类
 */
abstract class TextWatcherImpl: TextWatcher {
    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) {
    }
}
