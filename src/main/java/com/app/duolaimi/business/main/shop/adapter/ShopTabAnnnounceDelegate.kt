/*
 * Shows the shop announcements as one full-width row holding a MarqueeFlipperView. convert pads
 * the row according to whether the tab list is empty and gives the flipper a new
 * AnnouncementAdapter only when the announcement bean changes. The adapter builds one clickable
 * single-line TextView per announcement.
 */
package com.app.duolaimi.business.main.shop.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.ShopAnnounceBean
import com.app.duolaimi.business.main.shop.ShopViewModel
import com.app.duolaimi.utils.DensityUtil
import com.app.duolaimi.utils.routeToH5
import com.app.duolaimi.view.MarqueeFlipperView
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate

class ShopTabAnnnounceDelegate(private val context: Context, private val viewModel: ShopViewModel?): ItemClassifyDelegate() {
    override fun needShow(): Boolean {
        return !viewModel?.shopAnnounceListBean?.list.isNullOrEmpty()
    }

    override fun getItemSize(): Int {
        return 1
    }

    override fun getItemSpanSize(position: Int, spanCount: Int): Int {
        return spanCount
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_delegate_shop_announcement
    }

    override fun convert(holder: BaseViewHolder, position: Int) {
        val flipperView = holder.getView<MarqueeFlipperView>(R.id.flipper_view)
        holder.getView<LinearLayout>(R.id.root)?.apply {
            // With no tab list the row gets 15dp on every side; otherwise the top padding shrinks
            // to 5dp.
            if (viewModel?.shopTabList?.list.isNullOrEmpty()) {
                val margin = DensityUtil.dp2px(15f)
                setPadding(margin, margin, margin,margin)
            } else {
                setPadding(DensityUtil.dp2px(15f), DensityUtil.dp2px(5f), DensityUtil.dp2px(15f), DensityUtil.dp2px(15f))
            }
        }
        // The tag remembers the bean last bound, so rebinding an equal bean keeps the current
        // adapter and flipping state instead of restarting them.
        if (flipperView?.tag != viewModel?.shopAnnounceListBean) {
            flipperView?.tag = viewModel?.shopAnnounceListBean
            // The non-null assertions rely on needShow, which is true only when the list is
            // non-null and non-empty.
            flipperView?.setAdapter(AnnouncementAdapter(viewModel!!.shopAnnounceListBean!!.list!!))
            // With a single announcement there is nothing to flip to, so the flipper is stopped.
            if (viewModel!!.shopAnnounceListBean!!.list!!.size > 1) {
                flipperView?.startFlipping()
            } else {
                flipperView?.stopFlipping()
            }
        }
    }

    inner class AnnouncementAdapter(list: List<ShopAnnounceBean>): MarqueeFlipperView.Adapter<ShopAnnounceBean>(list) {
        /**
         * Text, style and click are all set when the view is created for its item, which is why
         * onBindViewHolder is empty.
         */
        override fun onCreateViewHolder(t: ShopAnnounceBean): View {
            return TextView(context).apply {
                textSize = 12f
                setTextColor(ContextCompat.getColor(context, R.color.textSecondColor))
                text = t.a_title
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                setOnClickListener {
                    // A null or empty a_content leaves the click doing nothing.
                    if (t.a_content?.isNotEmpty() == true) {
                        //跳转h5
                        context.routeToH5(null, t.a_content, t.a_title)
                    }
                }
            }
        }

        override fun onBindViewHolder(view: View, position: Int, t: ShopAnnounceBean) {

        }
    }
}
