/*
 * Base for the app's fragments, holding an optional root view for subclasses.
 */
package com.app.duolaimi.business

import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    @get:JvmName("rootView") @set:JvmName("rootView")
    protected var contentView: View? = null /*fragment的根view*/

    protected fun setContentView(view: View?) { contentView = view }

    protected fun getContentView() = contentView

}
