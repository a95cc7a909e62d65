/*
 * A ViewFlipper that cycles through one child per adapter item every 3000 ms, animating along the
 * chosen axis. setAdapter rebuilds all children at once from the adapter's list, and setting
 * orientation swaps the in and out animations.
 */
package com.app.duolaimi.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ViewFlipper
import com.app.duolaimi.R

class MarqueeFlipperView @JvmOverloads constructor(context: Context, attributes: AttributeSet?=null) : ViewFlipper(context,attributes) {

    /**
     * Creates and binds a view for each item only once, when the adapter is set; later changes to
     * the list are not shown.
     */
    abstract class Adapter<T>(val list: List<T>){
        abstract fun onCreateViewHolder(t:T): View
        abstract fun onBindViewHolder(view:View,position:Int,t:T)
    }

    private var adapter: Adapter<*>?=null

    fun <T> setAdapter(adapter: Adapter<T>) {
        // Old children are removed first, so an empty list leaves the flipper with no views.
        removeAllViews()
        if(adapter.list.isNotEmpty()){
            adapter.list.forEachIndexed { index, t ->
                val view = adapter.onCreateViewHolder(t)
                adapter.onBindViewHolder(view,index,t)
                addView(view)
            }
        }
        this.adapter = adapter
    }

    /**
     * Values other than HORIZONTAL or VERTICAL are stored but leave the current animations in
     * place.
     */
    var orientation = LinearLayout.VERTICAL
    set(value) {
        field = value
        if(field == LinearLayout.HORIZONTAL){
            setInAnimation(context, R.anim.flip_anim_in_x)
            setOutAnimation(context, R.anim.flip_anim_out_x)
        }else if(field == LinearLayout.VERTICAL){
            setInAnimation(context, R.anim.flip_anim_in)
            setOutAnimation(context, R.anim.flip_anim_out)
        }
    }

    init {
        flipInterval = 3000
        // Assigning through the setter loads the vertical animations at construction.
        orientation = LinearLayout.VERTICAL
    }
}
