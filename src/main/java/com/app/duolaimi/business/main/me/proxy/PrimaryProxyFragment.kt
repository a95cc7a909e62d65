/*
 * Shows the primary proxy card: it inflates the layout, hides the share and task rows, loads a
 * rounded background image and reports the container's measured height through onHeightChange. The
 * height listener is registered while the view is being created, not in onViewCreated. It removes
 * itself once it has passed on a positive height.
 */
package com.app.duolaimi.business.main.me.proxy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.duolaimi.R
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PrimaryProxyFragment : BaseProxyFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setContentView(inflater.inflate(R.layout.fragment_primary_proxy, container, false))

        // Report the container height once it has been measured, then stop listening
        contentView?.findViewById<ConstraintLayout>(R.id.ct_container)?.apply {
            viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    // A missing container counts as 0; the first pass with a positive height, say
                    // 360 px, sends 360 and unregisters the listener.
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

        return contentView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // INVISIBLE, unlike GONE, keeps the rows' space in the layout, so the container's measured
        // height still includes them.
        requireView().findViewById<LinearLayout>(R.id.ll_share)!!.visibility = View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_task)!!.visibility = View.INVISIBLE

        // Same rounding as the other proxy card: 10 dp converted to pixels, with a margin of 0.
        Glide.with(activity!!).load(R.mipmap.icon_primary_proxy_bg)
            .transform(RoundedCornersTransformation(DensityUtil.dp2px(10f), 0))
            .into(requireView().findViewById<ImageView>(R.id.iv_background))
    }
}
