/*
 * Binds the single header row of the task detail list from partTimeDetail.value.taskInfo: a
 * circle-cropped image, the nickname, title and type, the commission figures and a
 * received-over-needed count. The row exists only while partTimeDetail holds a value. convert
 * returns early on the same null check, so needShow and convert agree.
 */
package com.app.duolaimi.business.main.partime.adapter_detail

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.partime.PartTimeDetailViewModel
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class PartTimeHeaderDelegate(private val viewModel: PartTimeDetailViewModel?) :
    ItemClassifyDelegate() {

    override fun needShow(): Boolean {
        return viewModel?.partTimeDetail?.value != null
    }

    /**
     * Takes the whole spanCount, so the header fills a grid row.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    /**
     * The lint warning is suppressed because tv_task_count receives text built by string
     * concatenation rather than from a resource.
     */
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, position: Int) {
        val value = viewModel?.partTimeDetail?.value ?: return
        holder.getView<ImageView>(R.id.iv_portrait)?.run {
            Glide.with(this).load(value.taskInfo?.task_image).circleCrop().into(this)
        }
        holder.getView<TextView>(R.id.tv_nike_name)?.run {
            text = value.taskInfo?.nickname
        }
        holder.getView<TextView>(R.id.tv_nike_name)?.run {
            text = value.taskInfo?.nickname
        }
        // The senior and junior commission labels each format their value into a string resource
        // and are hidden when that value is null or empty, so a task with only a senior commission
        // shows one label.
        holder.getView<TextView>(R.id.tv_proxy_high)?.run {
            text = context.getString(R.string.string_key258, value.taskInfo?.seniorcommission)
            visibility = if (value.taskInfo?.seniorcommission.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        holder.getView<TextView>(R.id.tv_proxy_low)?.run {
            text = context.getString(R.string.string_key259, value.taskInfo?.juniorcommission)
            visibility = if (value.taskInfo?.juniorcommission.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        holder.getView<TextView>(R.id.tv_title)?.run {
            text = value.taskInfo?.task_title
        }
        holder.getView<TextView>(R.id.tv_task_commission)?.run {
            text = value.taskInfo?.seniorcommission
        }
        holder.getView<TextView>(R.id.tv_task_count)?.run {
            // Example: a revicecount of 3 and a needcount of 10 display as 3/10.
            text = "${value.taskInfo?.revicecount}/${value.taskInfo?.needcount}"
        }
        holder.getView<TextView>(R.id.tv_task_type)?.run {
            text = value.taskInfo?.task_type_name
        }
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_part_detail_header
    }

}
