/*
 * Shows the shop's category section as one full-width row holding a pager, where each page is a
 * four-column grid of categories. The data comes from `viewModel.categoryEightBeanList.list`, a
 * list of lists with one inner list per page. `convert` rebuilds the pages only when that bean
 * differs from the one cached in the pager's tag. Each page is a `CategoryFragment` that receives
 * its inner list before it is attached, then builds a `CategoryItemAdapter` in `onViewCreated`.
 * Tapping a cell opens `CategoryListActivity` for that subcategory.
 */
package com.app.duolaimi.business.main.shop.adapter_category

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.app.duolaimi.R
import com.app.duolaimi.business.BaseFragment
import com.app.duolaimi.business.main.bean.CategoryBean
import com.app.duolaimi.business.main.shop.ShopCategoryViewModel
import com.app.duolaimi.business.main.sub_list.CategoryListActivity
import com.app.duolaimi.view.BaseViewPagerAdapter
import com.app.duolaimi.view.TabIndicators
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter

/**
 * 商城分类的八个类目部分
 */
class CategoryItemDelegate(private val context: Context,private val viewModel: ShopCategoryViewModel?,private val fm: FragmentManager?) : ItemClassifyDelegate() {

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_category
    }

    override fun needShow(): Boolean {
        // The row shows only when the view model, the bean and its list are all present and the
        // list has entries, because `== true` turns any null into false.
        return viewModel?.categoryEightBeanList?.list?.isNotEmpty() == true
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val viewPager = holder.getView<ViewPager>(R.id.viewPager)
        val indicators = holder.getView<TabIndicators>(R.id.tab_indicators)
        // 设置八个种类分类
        if (viewPager?.tag != viewModel?.categoryEightBeanList){
            viewPager?.tag = viewModel?.categoryEightBeanList
            if (viewModel?.categoryEightBeanList?.list!!.isNotEmpty()){
                // 设置八个种类
                val fragmentList = mutableListOf<CategoryFragment>()
                // No titles are added, so the pager adapter always receives an empty title list.
                val titleList = mutableListOf<String>()
                // Each inner list becomes one page. For example, two inner lists of eight
                // categories give two pages.
                viewModel.categoryEightBeanList!!.list!!.forEach {
                    val categoryFragment = CategoryFragment()
                    categoryFragment.list = it
                    fragmentList.add(categoryFragment)
                }
                // The tag is already updated by this point. Without a FragmentManager, no adapter
                // is set, and later binds with the same bean skip this block.
                if (fm!=null){
                    viewPager?.adapter = BaseViewPagerAdapter(fm,fragmentList,titleList)
                    // The indicator count is set from the page count before the indicator is
                    // linked to the pager.
                    indicators?.itemCount = viewModel.categoryEightBeanList!!.list!!.size
                    indicators?.setupWithViewPager(viewPager)
                    // A single page hides the indicator; two or more pages show it.
                    indicators?.isVisible = viewModel.categoryEightBeanList!!.list!!.size > 1
                }
            }
        }
    }

    /**
     * One pager page. Its `list` must be assigned before the view is created, because only
     * `onViewCreated` reads it.
     */
    class CategoryFragment: BaseFragment(){

        private var recyclerView: RecyclerView? = null

        var list: List<CategoryBean>? = null

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // The inflated view is stored through `setContentView`, then read back with
            // `getContentView` both for the recycler lookup and as the returned view.
            setContentView(inflater.inflate(R.layout.fragment_shop_category_delegate,container,false))
            recyclerView = getContentView()?.findViewById(R.id.recyclerView)
            return getContentView()
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // A null or empty list leaves the grid with no layout manager or adapter, so the page
            // stays blank.
            if (list != null){
                if (list!!.isNotEmpty()){
                    // Four columns, so a page of eight categories fills two rows.
                    recyclerView?.layoutManager = GridLayoutManager(context,4)
                    recyclerView?.adapter = CategoryItemAdapter(context!!,list!!)
                    recyclerView?.adapter?.notifyDataSetChanged()
                }
            }
        }

    }

    /**
     * Binds each `CategoryBean` to one grid cell, using its picture, name and id.
     */
    class CategoryItemAdapter(context: Context,list: List<CategoryBean>) : CommonAdapter<CategoryBean>(context,R.layout.item_shop_category,list) {

        override fun convert(holder: BaseViewHolder, item: CategoryBean, position: Int) {
            val imageView = holder.getView<ImageView>(R.id.iv_pic)
            if (imageView != null){
                // Glide is tied to the image view's own context, so the load follows that view's
                // lifecycle.
                Glide.with(imageView.context).load(item.scpic).into(imageView)
            }
            val textView = holder.getView<TextView>(R.id.tv_title)
            if (textView != null){
                textView.text = item.subcname
            }
            // The listener is reassigned on every bind, so a recycled cell always opens the item
            // it currently shows.
            holder.convertView.setOnClickListener {
                val intent = Intent(context, CategoryListActivity::class.java)
                // The subcategory name serves as both the screen title and the keyword, while the
                // subcategory id is passed as `content`.
                intent.putExtra("title",item.subcname)
                intent.putExtra("keyword",item.subcname)
                intent.putExtra("content",item.subcid)
                intent.putExtra("type",CategoryListActivity.Type_Category)
                context.startActivity(intent)
            }
        }

    }

    override fun getItemSize(): Int {
        return 1
    }

    /**
     * The row takes every span, so it always fills the full grid width.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

}
