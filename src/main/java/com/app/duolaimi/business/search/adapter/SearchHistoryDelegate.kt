/*
 * Shows the stored search history as wrapping labels in one full-width row. needShow hides the row
 * when the view model or its history list is null or empty, and that check is what lets convert
 * assert both are non-null. Tapping a label passes its word to the search activity. The trash icon
 * clears the stored history and asks the view model to reload it.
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
import com.app.duolaimi.utils.SPUtils
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.tallalin.baservadapter.multi.CommonAdapter
import com.google.android.flexbox.FlexboxLayoutManager

class SearchHistoryDelegate(
    private val context: Context,
    private val viewModel: SearchViewModel?,
) : ItemClassifyDelegate() {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_search_history
    }

    override fun needShow(): Boolean {
        return viewModel != null && !viewModel.historyWords.isNullOrEmpty()
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        holder.getView<RecyclerView>(R.id.rv_history)?.let {
            // A flexbox layout lets labels of different widths wrap onto further lines.
            it.layoutManager = FlexboxLayoutManager(context)
            it.adapter = SearchHistoryAdapter(viewModel!!.historyWords!!)
        }
        holder.getView<ImageView>(R.id.iv_garbage)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty history is written to storage first, so the reload that follows reads
                // the cleared value.
                SPUtils.setHistoryWords("")
                viewModel?.getHistoryWord()
            }
        })
    }

    inner class SearchHistoryAdapter(list: List<String>) : CommonAdapter<String>(context, R.layout.item_history_label, list) {
        override fun convert(holder: BaseViewHolder, t: String, position: Int) {
            // Only the displayed text is trimmed; a tap still searches with the untrimmed word.
            holder.getView<TextView>(R.id.tv_label)?.text = t .trim()
            holder.convertView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // When the context is not a SearchActivity, the tap does nothing.
                    if (context is SearchActivity) {
                        (context as SearchActivity).goToSearchResultActivity(t)
                    }
                }
            })
        }

    }

}
