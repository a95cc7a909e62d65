/*
 * Shows the view model's hot words as wrapping labels, reusing the history row layout. convert
 * retitles that layout from a string resource, hides its trash icon and fills the list with a new
 * adapter. The row therefore differs from the history row only in its title, its data and the
 * missing clear action. needShow keeps the row off screen when there are no hot words.
 */
package com.app.duolaimi.business.search.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.duolaimi.R
import com.app.duolaimi.business.search.SearchActivity
import com.app.duolaimi.business.search.SearchViewModel
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter
import com.google.android.flexbox.FlexboxLayoutManager

class SearchHotDelegate(
    private val context: Context,
    private val viewModel: SearchViewModel?,
) : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_search_history
    }

    override fun needShow(): Boolean {
        // Hidden when hotWordList is null or empty, which guards the non-null assertions in
        // convert.
        return viewModel != null && !viewModel.hotWordList.isNullOrEmpty()
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<TextView>(io.rong.imkit.R.id.tv_title)?.let{
            it.text = it.context.resources.getString(R.string.string_key70)
        }
        // GONE rather than INVISIBLE, so the hidden icon takes up no space in the reused layout.
        holder.getView<ImageView>(R.id.iv_garbage)?.setVisibility(View.GONE)
        holder.getView<RecyclerView>(R.id.rv_history)?.let {
            it.layoutManager = FlexboxLayoutManager(context)
            // Rebuilt on every bind so the labels follow the current hotWordList.
            it.adapter = SearchHotAdapter(viewModel!!.hotWordList!!)
        }
    }


    /**
     * Declared inner so it can reach the outer context. Unlike the history labels, the words are
     * shown untrimmed.
     */
    inner class SearchHotAdapter(list: List<String>) : CommonAdapter<String>(context, R.layout.item_history_label, list) {
        override fun convert(holder: BaseViewHolder, t: String, position: Int) {
            holder.getView<TextView>(R.id.tv_label)?.text = t
            holder.convertView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Taps navigate only when the context is a SearchActivity, and the search uses
                    // the tapped word.
                    if (context is SearchActivity) {
                        (context as SearchActivity).goToSearchResultActivity(t)
                    }
                }
            })
        }

    }

}
