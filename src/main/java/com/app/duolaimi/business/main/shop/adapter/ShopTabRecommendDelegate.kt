/*
 * Shows one full-width row in the shop list that holds a nested five-column grid of tab icons,
 * built from the view model's tab list, and opens a screen chosen by a tab's b_param when that tab
 * is tapped. The outer delegate reports a single item spanning every column and appears only when
 * the list has entries. convert installs a ShopTabRecommendAdapter on the inner RecyclerView, and
 * each tab's click calls back into the delegate's onClick.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.live.LiveHallActivity
import com.app.duolaimi.business.main.bean.ShopTabBean
import com.app.duolaimi.business.main.me.task.TaskCenterActivity
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.app.duolaimi.business.main.sub_list.ShopSubListActivity
import com.app.duolaimi.business.sign.ExchangeListActivity
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter

class ShopTabRecommendDelegate(private val context: Context, private val viewModel: ShopViewModel?) :
    ItemClassifyDelegate() {
    override fun needShow(): Boolean {
        // A null view model, a null shopTabList or an empty list all give false, because the
        // safe-call chain yields null and null == true is false.
        return viewModel?.shopTabList?.list?.isNotEmpty() == true
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_shop_recommend_tab
    }
    override fun getItemSize(): Int {
        // There is always exactly one row, because every tab is drawn inside the nested grid.
        return 1
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val recyclerView = holder.getView<RecyclerView>(R.id.rv)
        // Rebuild the grid only when the tab list has changed
        if (recyclerView?.tag != viewModel?.shopTabList) {
            // The tag keeps the last bound shopTabList, and != compares with equals, so binding
            // the same data again keeps the existing adapter instead of creating a new one on
            // every outer bind.
            recyclerView?.tag = viewModel?.shopTabList
            // Five tabs per row, so ten tabs fill two rows.
            recyclerView?.layoutManager = GridLayoutManager(context, 5)
            recyclerView?.adapter =
                ShopTabRecommendAdapter(viewModel?.shopTabList?.list
                    ?: throw NullPointerException())
        }
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        // Returning the full span count makes this row take the whole width of the outer grid,
        // whatever its column count.
        return spanCount
    }

    /**
     * Declared as an inner class so its items can use the delegate's context and onClick.
     */
    inner class ShopTabRecommendAdapter(list: List<ShopTabBean>) :
        CommonAdapter<ShopTabBean>(
            context,
            R.layout.item_shop_tab_content,
            list
        ) {
        override fun convert(holder: BaseViewHolder, t: ShopTabBean, position: Int) {
            val ivIcon = holder.getView<ImageView>(R.id.iv)
            if (ivIcon != null) {
                Glide.with(ivIcon.context).load(t.b_image).into(ivIcon)
            }
            val tvTitle = holder.getView<TextView>(R.id.tv)
            if (tvTitle != null) {
                tvTitle.text = t.b_title
            }

            // The listener is set again on each bind, so a recycled tab view always opens the bean
            // it currently shows.
            holder.convertView.setOnClickListener {
                onClick(t)
            }
        }

    }

    internal fun onClick(shopTabBean: ShopTabBean?) {
        // b_param is matched against fixed keys. Two keys open ShopSubListActivity with different
        // PlatformType extras, and three others open their screens with no extras. Any value that
        // matches none of them goes to the else branch.
        if (shopTabBean == null) return
        when (shopTabBean.b_param) {
            "99zhuanqu" -> {
                // This key and the else branch send the same three extras. Only the type constant
                // differs.
                context.startActivity(Intent(context, CategoryListActivity::class.java).also {
                    it.putExtra("content", shopTabBean.b_param)
                    it.putExtra("type", CategoryListActivity.Type_99zhuanqu)
                    it.putExtra("title", shopTabBean.b_title)
                })
            }
            "zhibojian" -> {
                context.startActivity(Intent(context, LiveHallActivity::class.java))
            }
            "renwuzhongxin" -> {
                context.startActivity(Intent(context, TaskCenterActivity::class.java))
            }
            "jingdong" -> {
                context.startActivity(Intent(context, ShopSubListActivity::class.java).also {
                    it.putExtra("PlatformType", "Platform_JD")
                    it.putExtra("title", shopTabBean.b_title)
                })
            }
            "pinduoduo" -> {
                context.startActivity(Intent(context, ShopSubListActivity::class.java).also {
                    it.putExtra("PlatformType", "Platform_PDD")
                    it.putExtra("title", shopTabBean.b_title)
                })
            }
            "jifenduihuan" -> {
                context.startActivity(Intent(context, ExchangeListActivity::class.java))
            }
            else -> {
                context.startActivity(Intent(context, CategoryListActivity::class.java).also {
                    it.putExtra("content", shopTabBean.b_param)
                    it.putExtra("type", CategoryListActivity.Type_chaojiquan)
                    it.putExtra("title", shopTabBean.b_title)
                })
            }
        }
    }

}
