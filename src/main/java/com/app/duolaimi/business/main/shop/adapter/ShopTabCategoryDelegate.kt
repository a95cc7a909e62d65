/*
 * Renders the shop tab's row of recommended subcategory tabs and starts loading goods for the
 * selected one. The delegate supplies one full-width grid item, and only when the view model's
 * recommended subcategory list is non-empty. convert rebuilds the row only when the list object
 * stored in the root's tag has changed. A single category becomes one checked tab a quarter of the
 * screen wide. Several categories share the width equally, with the first one checked, and tapping
 * a tab re-checks the siblings by index. Every rebuild, and every tap, calls
 * getRecommendBottomGoodsList for the chosen category's SmallType.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.app.duolaimi.R
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.view.TabCategoryView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

/**
 * <p>
 * Description: 首页tab 的推荐栏目 recyclerview delegate
 */
class ShopTabCategoryDelegate(private val context: Context, val viewModel: ShopViewModel?) :
    ItemClassifyDelegate() {

    /**
     * A null view model, null list or empty list all hide this row.
     */
    override fun needShow(): Boolean = viewModel?.recommendSubCategoryList?.list?.isNotEmpty() == true

    override fun getItemViewLayoutId(): Int = R.layout.item_delegate_category

    override fun convert(holder: BaseViewHolder, position: Int) {
        val llRoot = holder.getView<LinearLayout>(R.id.ll_root)
        // The tag holds the list last rendered, so rebinding the same list skips re-adding views
        // and re-requesting goods.
        if (llRoot?.tag != viewModel!!.recommendSubCategoryList) {
            llRoot?.tag = viewModel.recommendSubCategoryList
            llRoot?.removeAllViews()
            viewModel.apply {
                val list = recommendSubCategoryList?.list!!
                if (list.size == 1) {
                    val category = list[0]
                    val view = TabCategoryView(context)
                    view.bind(category, false)
                    view.index = 0
                    view.check(true)
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // For example, a 1080 px screen gives a 270 px tab.
                    params.width = DensityUtil.getScreenWidth() / 4
                    llRoot?.addView(view, params)
                    // The only category is also the selected one, so its goods load right away.
                    getRecommendBottomGoodsList(true, category.SmallType)
                } else {
                    list.forEachIndexed { index, category ->
                        val view = TabCategoryView(context)
                        // The flag is false only for the last tab; with three tabs it is true,
                        // true, false.
                        view.bind(category, index != recommendSubCategoryList?.list!!.size - 1)
                        view.index = index
                        view.check(index == 0)
                        view.setOnClickListener {
                            // Every child is re-checked, and only the one whose stored index
                            // matches the tapped index ends up checked.
                            for (i in 0 until llRoot?.childCount!!) {
                                val itemView = llRoot.getChildAt(i) as TabCategoryView
                                itemView.check(itemView.index == index)
                            }
                            // The category is read from the list at tap time, not captured when
                            // the view was built.
                            val item = recommendSubCategoryList?.list!![index]
                            getRecommendBottomGoodsList(true, item.SmallType)
                        }
                        val params = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        // Zero width with weight 1 splits the row equally; four tabs each get a
                        // quarter.
                        params.width = 0
                        params.weight = 1f
                        llRoot?.addView(view, params)
                    }
                    // Loads goods for the first tab, which matches the check(index == 0) above.
                    val category = recommendSubCategoryList?.list!![0]
                    getRecommendBottomGoodsList(true, category.SmallType)
                }
            }
        }
    }

    /**
     * The row is a single item that spans every column.
     */
    override fun getItemSize(): Int = 1

    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount
}
