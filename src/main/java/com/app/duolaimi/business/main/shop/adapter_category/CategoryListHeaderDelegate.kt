/*
 * Renders the sort header above the category goods, with default, sales and price options. Each
 * option recolours the three labels, writes a sort constant into the shared view model and asks it
 * to reload with `getRecommendBottomGoodsList(true)`. The price direction lives in the delegate
 * field `soldType`, so it survives rebinding. That field resets whenever the category bean differs
 * from the one cached in `view_default`'s tag. The header is shown only while
 * `shopBottomGoodsList` has items.
 */
package com.app.duolaimi.business.main.shop.adapter_category

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.app.duolaimi.R
import com.app.duolaimi.business.main.shop.ShopCategoryViewModel
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

/**
 * 分类里面排序的部分样式
 */
class CategoryListHeaderDelegate(private val context: Context, private val viewModel: ShopCategoryViewModel?) : ItemClassifyDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_category_list_header
    }

    override fun needShow(): Boolean {
        // A null view model, a null list or an empty list hides the header.
        return viewModel?.shopBottomGoodsList?.isNotEmpty() == true
    }

    /**
     * 0 means no price sort is active, 1 means price descending and 2 means price ascending. Any
     * non-price option sets it back to 0.
     */
    private var soldType = 0

    override fun convert(holder: BaseViewHolder, position: Int) {
        val viewDefault = holder.getView<View>(R.id.view_default)
        val viewSwitch = holder.getView<View>(R.id.view_switch)
        holder.getView<View>(R.id.view_popular)
        val viewCheckSwitch = holder.getView<View>(R.id.view_check_switch)
        holder.getView<ImageView>(R.id.iv_switch)
        val tvSold = holder.getView<TextView>(R.id.tv_sold)
        val tvDefault = holder.getView<TextView>(R.id.tv_default)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        // 分类数据变化时重置排序状态
        if (viewDefault?.tag != viewModel?.categoryEightBeanList){
            soldType = 0
            viewDefault?.tag = viewModel?.categoryEightBeanList
            tvDefault?.setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            tvSold?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            tvPrice?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
        }
        // The default option is triggered from `view_check_switch`, not from the default label
        // itself.
        viewCheckSwitch?.setOnClickListener {
            soldType = 0
            tvDefault?.setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            tvSold?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            tvPrice?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            viewModel?.sort = ShopCategoryViewModel.SORT_DEFAULT
            viewModel?.getRecommendBottomGoodsList(true)
        }
        tvSold?.setOnClickListener {
            // Resetting to 0 makes the next price tap start at descending.
            soldType = 0
            tvSold.setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            tvDefault?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            tvPrice?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            viewModel?.sort = ShopCategoryViewModel.SORT_SOLD
            viewModel?.getRecommendBottomGoodsList(true)
        }
        viewSwitch?.setOnClickListener {
            // Price taps go 0→1→2→1→2 and so on: the first tap after another option sorts
            // descending, then each tap flips direction. This button never returns the state to 0.
            soldType = when(soldType){
                0 -> {
                    1
                }
                1 -> {
                    2
                }
                2 -> {
                    1
                }
                else -> {
                    soldType
                }
            }
            tvSold?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            tvDefault?.setTextColor(ContextCompat.getColor(context,R.color.textSecondColor))
            tvPrice?.setTextColor(ContextCompat.getColor(context,R.color.textMainColor))
            // 1 maps to `SORT_PRICE_DOWN`, and every other value, which is 2 here, maps to
            // `SORT_PRICE_UP`.
            viewModel?.sort = if (soldType == 1) ShopCategoryViewModel.SORT_PRICE_DOWN else ShopCategoryViewModel.SORT_PRICE_UP
            viewModel?.getRecommendBottomGoodsList(true)
        }
    }

    override fun getItemSize(): Int {
        return 1
    }

    /**
     * The header spans every column of the grid.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

}
