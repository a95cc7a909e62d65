/*
 * Binds each FanItem to a row of item_me_fan: avatar, nickname, phone, two counts and a colored
 * level label. CommonAdapter supplies the holder and calls convert with the item at each position
 * of the list passed in. Each getView result is null-checked, so a layout lacking a view just
 * skips that field. Every field is rewritten on each bind, so recycled holders show none of the
 * previous item's values.
 */
package com.app.duolaimi.business.main.me.fans

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.FanItem
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MeFanAdapter(context: Context, list: MutableList<FanItem>) : CommonAdapter<FanItem>(
    context,
    R.layout.item_me_fan, list
) {
    override fun convert(holder: BaseViewHolder, t: FanItem, position: Int) {
        val ivAvatar = holder.getView<ImageView>(R.id.iv_avatar)
        val tvNickname = holder.getView<TextView>(R.id.tv_nickname)
        val tvPhone = holder.getView<TextView>(R.id.tv_phone)
        val tvMyCount = holder.getView<TextView>(R.id.tv_my_count)
        val tvPartCount = holder.getView<TextView>(R.id.tv_part_count)
        val tvLabel = holder.getView<TextView>(R.id.tv_label)

        // Glide loads the avatar into the view, showing a placeholder while loading and rounding
        // the corners at 45 dp converted to pixels, with zero margin.
        ivAvatar?.let {
            Glide.with(it)
                .load(t.headpic)
                .placeholder(
                    ContextCompat.getDrawable(context, R.drawable.shape_circle_avatar_holder)
                )
                .transform(RoundedCornersTransformation(DensityUtil.dp2px(45f), 0))
                .into(it)
        }
        // Null fields are shown as empty text rather than left holding the recycled holder's text.
        tvNickname?.text = t.nickname ?: ""
        tvPhone?.text = t.phone ?: ""
        tvMyCount?.text = t.ordercount ?: ""
        tvPartCount?.text = t.taskcount ?: ""

        // The label is hidden first because holders are reused. It is shown again only for a
        // known level.
        tvLabel?.isVisible = false
        // A null or empty level skips the whole block, leaving the label hidden.
        t.userlevel?.takeIf {
            it.isNotEmpty()
        }?.let {
            tvLabel?.isVisible = true
            // A non-empty level other than "0", "1" or "2" hides the label again, so it never
            // shows the text and background the recycled holder last had.
            when (t.userlevel) {
                "0" -> {
                    tvLabel?.text = context.getString(R.string.string_key159)
                    tvLabel?.setBackgroundResource(R.drawable.shape_solid_red_fd3d49_corner_8dp)
                }
                "1" -> {
                    tvLabel?.text = context.getString(R.string.string_key160)
                    tvLabel?.setBackgroundResource(R.drawable.shape_solid_yellow_f5a623_corner_8dp)
                }
                "2" -> {
                    tvLabel?.text = context.getString(R.string.string_key161)
                    tvLabel?.setBackgroundResource(R.drawable.shape_solid_blue_4a90e2_corner_8dp)
                }
                else -> {
                    tvLabel?.isVisible = false
                }
            }
        }
    }
}
