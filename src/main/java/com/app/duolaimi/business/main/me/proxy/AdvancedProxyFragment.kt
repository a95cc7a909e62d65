/*
 * Shows the advanced proxy card: it inflates the layout, loads a rounded background image and
 * reports the container's measured height to whatever callback is set in onHeightChange. The
 * height is read in a pre-draw listener, because measurement has finished by then. The listener
 * removes itself after it passes on the first positive value.
 */
package com.app.duolaimi.business.main.me.proxy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.duolaimi.R
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class AdvancedProxyFragment : BaseProxyFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.fragment_advanced_proxy, container, false))
        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Report the container height once it has been measured, then stop listening
        requireView().findViewById<ConstraintLayout>(R.id.ct_container)?.apply {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // A missing container counts as height 0, so nothing is sent; a measured
                    // height such as 480 px is passed to the callback, and then the listener is
                    // removed.
                    if ((requireView().findViewById<ConstraintLayout>(R.id.ct_container)?.measuredHeight ?: 0) > 0) {
                        onHeightChange?.invoke(requireView().findViewById<ConstraintLayout>(R.id.ct_container)!!.measuredHeight)
                        requireView().findViewById<ConstraintLayout>(R.id.ct_container)?.viewTreeObserver?.removeOnPreDrawListener(this)
                        // Returning false cancels this drawing pass, so the next one draws with the new
                        // height; until a height is known, each pass draws as usual.
                        return false
                    }
                    return true
                }
            })
        }

        // The corner radius is 10 dp converted to pixels, with a margin of 0; activity!! throws if
        // the fragment is not attached.
        Glide.with(activity!!).load(R.mipmap.icon_proxy_child_bg)
            .transform(RoundedCornersTransformation(DensityUtil.dp2px(10f), 0))
            .into(requireView().findViewById<ImageView>(R.id.iv_background))
    }
}
