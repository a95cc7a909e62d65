/*
 * Binds each tutorial item into a card row: the cover image through Glide, the text fields,
 * per-row margins, and a tap that opens the item's content as an in-app web page. The rows come
 * from the list the activity fills, so the last-row check uses that list's current size.
 */
package com.app.duolaimi.business.main.me.tutorial

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.TutorialItemBean
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.routeToH5
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

class TutorialAdapter (context : Context, list : MutableList<TutorialItemBean>):
		CommonAdapter<TutorialItemBean>(context, R.layout.item_tutorial_child, list) {

	override fun convert(holder : BaseViewHolder, item : TutorialItemBean, position : Int) {

		val ivCover = holder.getView<ImageView>(R.id.iv_cover)
		val tvTitle = holder.getView<TextView>(R.id.tv_title)
		val tvContent = holder.getView<TextView>(R.id.tv_content)

		ivCover ?.let {
			// Glide shows the placeholder shape until the cover image loads.
			Glide.with(it).load(item.a_image)
					.placeholder(R.drawable.shape_image_holder)
					.into(it)
		}
		tvTitle?.text = item.title
		tvContent?.text = item.title

		// The last item gets a larger bottom margin
		val marginBottom = if (position == list.size - 1) {
			DensityUtil.dp2px(20f)
		} else {
			DensityUtil.dp2px(5f)
		}
		// Margins are set again on every bind because holders are recycled. Without this, a row
		// that was once last would keep its 20dp bottom margin at any other position.
		val params = holder.convertView.layoutParams as? RecyclerView.LayoutParams
		params?.marginStart = DensityUtil.dp2px(10f)
		params?.marginEnd = DensityUtil.dp2px(10f)
		params?.topMargin = DensityUtil.dp2px(10f)
		params?.bottomMargin = marginBottom
		holder.convertView.layoutParams = params

		holder.convertView.setOnClickListener {
			val content = item.content
			// Taps on items whose content is null or empty do nothing.
			if (content != null && content.length > 0) {
				context.routeToH5(url = item.content, title = item.title)
			}
		}
	}

}
