/*
 * Binds the one full-width header item of the goods detail list. The header shows an image
 * carousel built from the detail's image URLs, then the price, share, sales and title texts, and a
 * partner upgrade prompt. All data comes from `viewModel.goodsDetail`. The carousel adapter is
 * rebuilt only when the detail object stored in the Banner's tag changes. The prompt's visibility
 * is set in two steps: the user check comes first, then the `operateExtend` flag, which can only
 * hide the prompt again.
 */
package com.app.duolaimi.business.detail.adapter

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.app.duolaimi.R
import com.app.duolaimi.business.MyApplication
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.app.duolaimi.business.main.me.proxy.ProxyApplyActivity
import com.app.duolaimi.utils.DensityUtil
import com.bumptech.glide.Glide
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.interfaces.ItemClassifyDelegate
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.CircleIndicator

/**
 * 描述：详情页banner代理
 */
class DetailBannerDelegate(
    private val context: Context,
    private val viewModel: GoodsDetailViewModel?
) :
    ItemClassifyDelegate() {

    /**
     * Resolves to false when the view model, the detail or its image list is null, so the item is
     * dropped rather than shown with an empty carousel.
     */
    override fun needShow(): Boolean = viewModel?.goodsDetail?.images?.isNotEmpty() ?: false

    override fun getItemSize(): Int = 1

    /**
     * Takes every span, so the header fills a whole row in a grid.
     */
    override fun getItemSpanSize(position: Int, spanCount: Int): Int = spanCount

    override fun getItemViewLayoutId(): Int = R.layout.item_delegate_detail_banner

    override fun convert(holder: BaseViewHolder, position: Int) {
        // Binds nothing when the detail is missing, so the holder keeps whatever it showed before.
        val goodInfo = viewModel?.goodsDetail ?: return
        val bannerView: Banner<String, ShopBannerAdapter>? = holder.getView(R.id.banner)
        // The Banner's tag holds the detail it was last set up with, compared with equals.
        // Rebinding the same detail, such as when it scrolls back into view, skips building a new
        // adapter and so keeps the current page.
        if (bannerView?.tag != viewModel.goodsDetail) {
            bannerView?.tag = viewModel.goodsDetail
            // The carousel does not auto-loop and uses a circle indicator with 10dp left, right
            // and top margins and a 20dp bottom margin.
            bannerView?.setAdapter(ShopBannerAdapter(viewModel.goodsDetail!!.images!!))?.isAutoLoop(false)
                ?.setIndicator(CircleIndicator(context))
                ?.setIndicatorMargins(IndicatorConfig.Margins().apply {
                    this.leftMargin = DensityUtil.dp2px(10f)
                    this.rightMargin = DensityUtil.dp2px(10f)
                    this.bottomMargin = DensityUtil.dp2px(20f)
                    this.topMargin = DensityUtil.dp2px(10f)
                })
        }
        //抢购价格
        holder.getView<TextView>(R.id.tv_price)?.run { text = goodInfo.coupon_after_price }
        //原价
        holder.getView<TextView>(R.id.tv_origin_price)?.run {
            // The original price is formatted through the `string_keyPrice` resource, not shown
            // raw.
            text = context.getString(R.string.string_keyPrice, goodInfo.origin_price)
        }
        //分享赚
        holder.getView<TextView>(R.id.tv_share_price)?.run {
            text = goodInfo.sharePrice
            // Hidden when the share text is null or empty, so no blank label is left behind.
            isVisible = !goodInfo.sharePrice.isNullOrEmpty()
        }
        //已抢数量
        holder.getView<TextView>(R.id.tv_count)?.run { text = "${goodInfo.month_sales}已抢" }
        //商品标题
        holder.getView<TextView>(R.id.tv_title)?.run { text = goodInfo.title }
        //合伙人提示
        holder.getView<View>(R.id.ct_partner)?.run {
            val userInfo = MyApplication.getApplication().userInfo
            // Shown only when there is a logged-in user whose `lowUser()` is true and the detail
            // has a non-empty `SuperCommission`.
            val isShow = (userInfo != null && userInfo.lowUser() && !goodInfo.SuperCommission.isNullOrEmpty())
            isVisible = isShow
        }
        // Runs after the check above, so an `ischecked` of "1" overrides it and hides the prompt;
        // this step never makes the prompt visible.
        MyApplication.getApplication().operateExtend?.run {
            if ("1" == this.ischecked) {
                holder.getView<View>(R.id.ct_partner)?.isVisible = false
            }
        }
        holder.getView<TextView>(R.id.tv_partner)?.run {
            if (!goodInfo.SuperCommission.isNullOrEmpty()) {
                // Only the part from "¥" to the end is colored red. For a commission of "12.5",
                // the span covers "¥12.5". The index is always found because the literal itself
                // contains "¥".
                val fullText = "升级高级合伙人,最多可得佣金¥" + goodInfo.SuperCommission
                val spannableString = SpannableString(fullText)
                val startIndex = fullText.indexOf("¥")
                val color = ContextCompat.getColor(this.context, R.color.redFF0404)

                spannableString.setSpan(
                    ForegroundColorSpan(color), startIndex, fullText.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                this.text = spannableString
            }
        }
        //合伙人提示点击事件
        holder.getView<View>(R.id.ll_partner)?.run {
            // Starts the proxy application screen with the delegate's constructor context, not the
            // view's own context.
            this.setOnClickListener {
                val context = this@DetailBannerDelegate.context
                context.startActivity(Intent(context, ProxyApplyActivity::class.java))
            }
        }
    }

    /**
     * Inner so that it can pass the outer delegate's context to `createViewHolder`.
     */
    private inner class ShopBannerAdapter(list: List<String>) : BannerAdapter<String, BaseViewHolder>(list) {

        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            val imageView = ImageView(parent?.context).apply {
                // The id lets `onBindView` find this view again through
                // `getView(R.id.image_view)`.
                this.id = R.id.image_view
                this.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return BaseViewHolder.createViewHolder(context, imageView)
        }

        override fun onBindView(holder: BaseViewHolder?, data: String?, position: Int, size: Int) {
            val imageView: ImageView? = holder?.getView(R.id.image_view)
            imageView?.run {
                // A null URL is passed to Glide as an empty string.
                Glide.with(imageView.context).load(data ?: "").into(imageView)
            }
        }
    }
}
