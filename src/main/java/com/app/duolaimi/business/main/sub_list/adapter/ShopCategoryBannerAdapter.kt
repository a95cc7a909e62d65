/*
 * Binds each shop category entry to a grid cell with a Glide-loaded image and a title, and makes
 * the whole cell open CategoryListActivity. The platform string given at construction decides
 * which category type and which field of the entry are passed along; it is checked on each click,
 * not when the cell is bound.
 */
package com.app.duolaimi.business.main.sub_list.adapter

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.ShopTabBean
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

class ShopCategoryBannerAdapter(
    private val platform: String?,
    context: Context,
    list: List<ShopTabBean>
) : CommonAdapter<ShopTabBean>(context, R.layout.item_delegate_shop_category_banner, list) {

    override fun convert(
        holder: BaseViewHolder,
        t: ShopTabBean,
        position: Int
    ) {
        holder.getView<ImageView>(R.id.iv_image)?.let {
            Glide.with(it.context).load(t.b_image).into(it)
        }
        holder.getView<TextView>(R.id.tv_content)?.let {
            it.text = t.b_title
        }

        // Only "Platform_JD" and "Platform_PDD" lead anywhere; any other value, null included,
        // leaves the tap with no effect.
        holder.convertView.setOnClickListener {
            if ("Platform_JD" == platform) {
                context!!.startActivity(Intent(context, CategoryListActivity::class.java).apply {
                    putExtra("title", t.b_title)
                    putExtra("type", CategoryListActivity.Type_JD)
                    // JD categories send the entry's id as content, while the PDD branch below
                    // sends b_param instead.
                    putExtra("content", t.id)
                })
            } else if ("Platform_PDD" == platform) {
                context!!.startActivity(Intent(context, CategoryListActivity::class.java).apply {
                    putExtra("title", t.b_title)
                    putExtra("type", CategoryListActivity.Type_PDD)
                    putExtra("content", t.b_param)
                })
            }
        }
    }
}
