/*
 * Supplies a single full-width header row holding a five-column grid of part-time categories taken
 * from the view model's task bean. The delegate shows the row only when that bean's category list
 * has entries, and it rebuilds the inner grid adapter only when the bean instance changes. Tapping
 * a category opens PartTimeListActivity with its name and id.
 */
package com.app.duolaimi.business.main.partime.adapter

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.PartTimeTaskItemBean
import com.app.duolaimi.business.main.partime.PartTimeListActivity
import com.app.duolaimi.business.main.partime.PartTimeViewModel
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter

class PartimeCategoryDelegate(private val context: Context, private val viewModel: PartTimeViewModel?) :
    ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_partime_category
    }

    /**
     * Any null along the view model, bean or list chain counts as nothing to show.
     */
    override fun needShow(): Boolean {
        return viewModel?.partTimeTaskBean?.list?.isNotEmpty() ?: false
    }

    override fun getItemSize(): Int {
        return 1
    }

    /**
     * Returning the full span count makes this header take a whole row of the outer grid.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val recyclerView = holder.getView(R.id.partime_category_list) as RecyclerView?
        // The grid is rebuilt only when the bound task bean changes
        if (recyclerView?.tag != viewModel?.partTimeTaskBean) {
            recyclerView?.tag = viewModel?.partTimeTaskBean
            // Five columns, so ten categories fill two grid rows.
            recyclerView?.layoutManager = GridLayoutManager(context, 5)
            // The `!!` throws NullPointerException if the bean or its list is null when this
            // binds; needShow returns false in that case.
            recyclerView?.adapter = CategoryAdapter(viewModel?.partTimeTaskBean?.list!!)
        }
    }

    /**
     * An inner class, so it uses the delegate's context both for inflating items and for starting
     * the activity.
     */
    private inner class CategoryAdapter(list: List<PartTimeTaskItemBean>) :
        CommonAdapter<PartTimeTaskItemBean>(context, R.layout.item_category_partime, list) {

        override fun convert(holder: BaseViewHolder, t: PartTimeTaskItemBean, position: Int) {
            (holder.getView(R.id.iv_icon) as ImageView?)?.run {
                // Glide is bound to the image view itself, so a load for a recycled view is
                // replaced by the next one.
                Glide.with(this).load(t.image).into(this)
            }

            (holder.getView(io.rong.imkit.R.id.tv_title) as TextView?)?.text = t.name
            // The click listener is set on every bind, so it always carries the category bound at
            // that moment.
            holder.convertView.setOnClickListener {
                val intent = Intent(context, PartTimeListActivity::class.java)
                // The activity reads the category name under "title" and its id under "content".
                intent.putExtra("title", t.name)
                intent.putExtra("content", t.id)
                context.startActivity(intent)
            }
        }
    }
}
