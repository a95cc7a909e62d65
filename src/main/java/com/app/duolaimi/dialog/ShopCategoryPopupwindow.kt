/*
 * Declares a popup for product categories whose behavior sits in the nested adapter, which fills
 * one item_publish_type row per TabBean.
 */
package com.app.duolaimi.dialog

import android.content.Context
import android.widget.PopupWindow
import android.widget.TextView
import com.app.duolaimi.R
import com.app.duolaimi.business.main.bean.TabBean
import com.tallalin.baservadapter.BaseViewHolder
import com.tallalin.baservadapter.multi.CommonAdapter

/**
 * 商品分类Popupwindow
 *
 */
class ShopCategoryPopupwindow(context:Context,lists:List<TabBean>?):PopupWindow(context) {
    /**
     * CommonAdapter calls convert for each row with its TabBean and position.
     */
    class PublishTimeAdapter(context: Context, list: List<TabBean>) :
        CommonAdapter<TabBean>(context, R.layout.item_publish_type, list) {

        override fun convert(holder: BaseViewHolder, t: TabBean, position: Int) {
            // With ?. the row is left unbound when its layout has no tv_content view.
            holder.getView<TextView>(R.id.tv_content)?.apply {
                setEnabled(true)
                text=t.cname
            }
            holder.convertView.setOnClickListener {
            }
        }
    }
}
