/*
 * Binds one PartTimeItemBean to each item_part_child row, filling in its title, description,
 * status tag, progress and creation time, and routing a row click to routeToPartTimeDetail with
 * the item id. isReceive chooses which status field drives the tag: revicestatus when true,
 * task_status otherwise. The two fields use different code sets, so each has its own text mapping
 * and its own background mapping.
 */
package com.app.duolaimi.business.main.me.part

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.PartTimeItemBean
import com.app.duolaimi.utils.routeToPartTimeDetail
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

class PartChildAdapter(
    context: Context,
    private val isReceive: Boolean = false,
    list: List<PartTimeItemBean>
) : CommonAdapter<PartTimeItemBean>(
    context, R.layout.item_part_child, list
) {

    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder, t: PartTimeItemBean, position: Int) {
        holder.getView<TextView>(R.id.tv_title)?.apply {
            text = t.task_title ?: ""
        }
        holder.getView<TextView>(R.id.tv_content)?.apply {
            text = t.task_description ?: ""
        }
        holder.getView<TextView>(R.id.tv_tag)?.apply {
            val title =
                if (isReceive) {
                    // For accepted tasks the codes are 1–4. For example, revicestatus "2" gives
                    // 待审核, and the block below pairs it with the pink shape.
                    when (t.revicestatus) {
                        "1" -> "进行中"
                        "2" -> "待审核"
                        "3" -> "已完成"
                        "4" -> "已取消"
                        else -> ""
                    }
                } else {
                    // Published tasks use a separate scale: task_status "-2" is the pending-review
                    // code here, and "0" means in progress.
                    when (t.task_status) {
                        "-2" -> "待审核"
                        "0" -> "进行中"
                        "1" -> "已完成"
                        "2" -> "已取消"
                        else -> ""
                    }
                }
            // Red is the default and is kept for the completed codes ("3" or "1"), whose branches
            // are empty. An unknown code also keeps red, but its title is empty, so the tag is
            // hidden anyway.
            var bgId = R.drawable.shape_part_tag_red

            if (isReceive) {
                when (t.revicestatus) {
                    "1" -> bgId = R.drawable.shape_part_tag_yellow
                    "2" -> bgId = R.drawable.shape_part_tag_pink
                    "3" -> {
                    }
                    "4" -> bgId = R.drawable.shape_part_tag_grey
                }
            } else {
                when (t.task_status) {
                    "-2" -> bgId = R.drawable.shape_part_tag_pink
                    "0" -> bgId = R.drawable.shape_part_tag_yellow
                    "1" -> {
                    }
                    "2" -> bgId = R.drawable.shape_part_tag_grey
                }
            }


            text = title

            setBackgroundResource(bgId)
            // Hiding the tag on an empty title covers every status code outside the mappings
            // above.
            visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE
        }
        holder.getView<TextView>(R.id.tv_progress)?.apply {

            text = "进度: ${t.revicecount}"

            // The text is set before this check, so a null or empty revicecount hides the whole
            // label rather than showing a bare prefix.
            visibility =
                if (!t.revicecount.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        holder.getView<TextView>(R.id.tv_time)?.apply {
            text = t.createtime
        }
        // The listener is reassigned on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.convertView.setOnClickListener {
            context.routeToPartTimeDetail(t.id)
        }
    }
}
