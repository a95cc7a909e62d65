/*
 * Base for the app's fragments, holding an optional root view for subclasses.
 */
package com.app.duolaimi.business

import android.view.View
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    protected var contentView: View? = null /*fragment的根view*/

}
