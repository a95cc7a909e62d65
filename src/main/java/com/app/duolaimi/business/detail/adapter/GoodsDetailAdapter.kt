/*
 * Builds the goods detail list by registering section delegates that share one view model. The
 * order of registration sets the order of the sections: banner, coupon, shop, image details,
 * product label, then bottom goods.
 */
package com.app.duolaimi.business.detail.adapter

import android.content.Context
import com.app.duolaimi.business.detail.GoodsDetailViewModel
import com.tallalin.baservadapter.multi.MultiItemClassifyAdapter

class GoodsDetailAdapter(context: Context, viewModel: GoodsDetailViewModel?) :
    MultiItemClassifyAdapter(context) {
    init {
        // banner
        addItemClassifyDelegate(DetailBannerDelegate(context, viewModel))
        // 领券
        addItemClassifyDelegate(DetailCouponDelegate(context, viewModel))
        // 店铺信息
        addItemClassifyDelegate(DetailShopDelegate(viewModel))
        // 图文详情
        addItemClassifyDelegate(DetailGoodsDetailDelegate(viewModel))
        // 同款直接购买
        addItemClassifyDelegate(DetailProductLabelDelegate())
        // 底部购买
        addItemClassifyDelegate(DetailBottomGoodsDelegate(context, viewModel))
    }
}
