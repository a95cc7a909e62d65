/*
 * Renders one full-width row per task in the view model's task list, showing the image, title,
 * progress, optional price and description. The row count comes from the list size, and each bind
 * looks up its task by position. The last row hides its divider. Tapping a row routes to the
 * part-time detail screen for that task's id.
 */
package com.app.duolaimi.business.main.partime.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.app.duolaimi.business.main.partime.PartTimeViewModel
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToPartTimeDetail
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

import io.rong.imkit.R

class PartimeItemDelegate(private val context: Context, private val viewModel: PartTimeViewModel?) :
    ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return com.app.duolaimi.R.layout.item_delegate_partime_item
    }

    override fun getItemSize(): Int {
        // A null view model or list gives zero rows.
        return viewModel?.taskList?.size ?: 0
    }

    override fun needShow(): Boolean {
        return viewModel?.taskList?.isNotEmpty() ?: false
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        // If the view model or item is null, binding stops here and a recycled row keeps whatever
        // it showed before.
        val taskItem = viewModel?.taskList?.getSafeItem(position) ?: return
        // Only the final row drops its divider; with five tasks, position 4 is hidden and
        // positions 0 to 3 stay visible.
        holder.getView<View>(R.id.divider)?.visibility = if (position == viewModel.taskList.size - 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
        holder.convertView.setOnClickListener {
            context.routeToPartTimeDetail(taskItem.id)
        }

        (holder.getView(com.app.duolaimi.R.id.iv_icon) as ImageView?)?.run {
            // Circle-cropped, with a round placeholder shown while loading.
            Glide.with(this).load(taskItem.task_image)
                .placeholder(com.app.duolaimi.R.drawable.shape_circle_avatar_holder).circleCrop().into(this)
        }

        (holder.getView(io.rong.imkit.R.id.tv_title) as TextView?)?.text = taskItem.task_title
        (holder.getView(com.app.duolaimi.R.id.tv_finish) as TextView?)?.text = "${taskItem.finishcount}/${taskItem.needcount}"
        (holder.getView(com.app.duolaimi.R.id.tv_price) as TextView?)?.run {
            // The text is always set, even when the view ends up hidden.
            text = context.getString(com.app.duolaimi.R.string.string_keyPrice, taskItem.seniorcommission)
            val price = taskItem.seniorcommission
            // Reset to hidden first because recycled rows may still be visible from an earlier
            // bind.
            visibility = View.GONE
            // Shown only for a non-empty value above zero: "0" stays hidden and "12.5" shows.
            if (price?.isNotEmpty() == true && price.toFloat() > 0.0f) {
                visibility = View.VISIBLE
            }
        }
        (holder.getView(com.app.duolaimi.R.id.tv_desc) as TextView?)?.text = taskItem.task_description

    }
}
