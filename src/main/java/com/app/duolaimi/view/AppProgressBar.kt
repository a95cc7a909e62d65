/*
 * A ContentLoadingProgressBar whose spinner is tinted with the main text colour when it is
 * created; the JvmOverloads constructor lets it be inflated from XML.
 */
package com.app.duolaimi.view

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.app.duolaimi.R

/**
 * FileName：AppProgressBar
 * Description：菊花
 */
class AppProgressBar @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null
) : ContentLoadingProgressBar(context, attributeSet) {
    init {
        // MULTIPLY blends the colour with the drawable's own pixels, so transparent areas stay
        // transparent.
        indeterminateDrawable.setColorFilter(ContextCompat.getColor(context,R.color.textMainColor), PorterDuff.Mode.MULTIPLY)
    }
}
