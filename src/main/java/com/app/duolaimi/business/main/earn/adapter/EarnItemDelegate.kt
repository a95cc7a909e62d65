/*
 * Binds one task row per entry in the view model's earnList, filling image, remark, date and
 * participant count from the entry at the row position. The position alone decides the section
 * title, the divider and the bottom spacing. Tapping the get-money frame opens the task URL and
 * requests the task by id, then adds the returned number to the entry's peoplecount.
 */
package com.app.duolaimi.business.main.earn.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.duolaimi.business.main.bean.EarnBeanItem
import com.app.duolaimi.business.main.earn.EarnViewModel
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.getSafeItem
import com.app.duolaimi.utils.routeToH5
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import io.rong.imkit.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * 做任务代理
 */
class EarnItemDelegate(private val context: Context, private val viewModel: EarnViewModel?): ItemClassifyDelegate(){

    /**
     * earnList must be non-null here, since the !! dereference throws otherwise.
     */
    override fun getItemSize(): Int {
        return viewModel?.earnList!!.size
    }

    override fun needShow(): Boolean {
        return viewModel != null && viewModel.earnList != null && viewModel.earnList!!.isNotEmpty()
    }

    override fun convert(holder: BaseViewHolder, position: Int) {

        // item stays null when the view model or list is missing; later reads use safe calls, so
        // the row then binds empty values.
        var item: EarnBeanItem? = null
        if(viewModel != null && viewModel.earnList != null){
            item = viewModel.earnList!!.getSafeItem(position)
        }
        // Only the first row shows the section title.
        holder.getView<TextView>(R.id.tv_title)?.apply {
            visibility = if(position == 0) View.VISIBLE else View.GONE
        }
        // With three entries, position 2 hides the divider (INVISIBLE keeps its space) and shows
        // the bottom margin; a null list gives last index -1, so no row matches.
        holder.getView<View>(R.id.divider)?.apply {
            visibility = if(position == (viewModel?.earnList?.size ?: 0) - 1) View.INVISIBLE else View.VISIBLE
        }
        holder.getView<View>(com.app.duolaimi.R.id.bottom_margin)?.apply {
            visibility = if(position == (viewModel?.earnList?.size ?: 0) - 1) View.VISIBLE else View.GONE
        }

        holder.getView<ImageView>(com.app.duolaimi.R.id.iv_avatar)?.let {
            Glide.with(it)
                .load(item?.taskimage)
                .transform(RoundedCornersTransformation(DensityUtil.dp2px(10f),0))
                .into(it)
        }

        holder.getView<TextView>(R.id.tv_content)?.text = item?.taskremark

        // Keeps the text before the first space, so "A B" shows "A"; a value without a space is
        // shown unchanged.
        holder.getView<TextView>(com.app.duolaimi.R.id.tv_time)?.text = if(item?.createtime?.contains(" ") == true) item.createtime!!.split(" ")[0] else item?.createtime

        holder.getView<TextView>(com.app.duolaimi.R.id.tv_count)?.text = item?.peoplecount

        holder.getView<View>(com.app.duolaimi.R.id.get_money_frame_2)?.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {
                context.routeToH5(item?.taskurl)
               item?.apply {
                   if(!id.isNullOrEmpty()){
                        viewModel?.getTask(id){

                           if(!peoplecount.isNullOrEmpty() && !it.isNullOrEmpty()){
                               // Sums as integers, e.g. "5" plus "1" gives "6", and stores the
                               // result on the item so a later rebind shows it.
                               peoplecount = (peoplecount!!.toInt() + it.toInt()).toString()
                               holder.getView<TextView>(com.app.duolaimi.R.id.tv_count)?.text = this.peoplecount
                           }
                       }
                   }
               }
            }

        })
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemViewLayoutId(): Int {
       return com.app.duolaimi.R.layout.item_delegate_earn_item
    }

}
